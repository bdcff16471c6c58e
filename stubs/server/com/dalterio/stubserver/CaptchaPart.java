/*
 * Stand-in server, captcha part: what module.captcha asks (CaptchaApi). capt_init says whether a
 * scene needs a captcha and hands out a token; capt_token makes the captcha for a token (an image
 * of digits, or a slider background with a hole and the piece that fills it); capt_check checks
 * the answer. Images are drawn here with java.awt (no fonts needed) and sent as PNG.
 */
package com.dalterio.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class CaptchaPart implements StubServer.Part {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_SLIDER = 2;

    /** The token is unknown or used up: the SDK ends the captcha (its range 26001..26200). */
    public static final int CODE_TOKEN_INVALID = 26001;
    /** Too many wrong answers for one token: also ends the captcha. */
    public static final int CODE_TOO_MANY = 26002;
    /** No captcha was fetched for the token yet. */
    public static final int CODE_NO_CHALLENGE = 26003;
    /** A wrong answer: the SDK shows the message and loads a new captcha. */
    public static final int CODE_WRONG = 26500;

    static final int MAX_ATTEMPTS = 5;
    static final int BG_WIDTH = 300;
    static final int BG_HEIGHT = 150;
    static final int PIECE = 50;
    /** How far, in background pixels, the piece may land from the hole. */
    static final int SLIDE_TOLERANCE = 6;

    public static final String IMAGE = "/sdk/v1/captcha/image";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Captcha> CAPTCHAS = new ConcurrentHashMap<>();
    /** Scenes that need a slider; the others get the image captcha. */
    private static final Set<String> SLIDER_SCENES = ConcurrentHashMap.newKeySet();
    /** Scenes that need no captcha at all. */
    private static final Set<String> FREE_SCENES = ConcurrentHashMap.newKeySet();

    static {
        SLIDER_SCENES.add("account_login");
        SLIDER_SCENES.add("auto_login");
    }

    static class Captcha {
        final String scene;
        final int type;
        boolean verified;
        int attempts;
        /** Image captcha: the digits shown. */
        String answer;
        /** Slider: where the hole starts, in background pixels. */
        int holeX;
        byte[] background;
        byte[] piece;

        Captcha(String scene, int type) {
            this.scene = scene;
            this.type = type;
        }
    }

    @Override
    public void register(final StubServer server) {
        server.route(StubServer.apiPath("captcha", "capt_init"), new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return init(req);
            }
        });
        server.route(StubServer.apiPath("captcha", "capt_token"), new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) throws IOException {
                return challenge(server, req);
            }
        });
        server.route(StubServer.apiPath("captcha", "capt_check"), new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) throws IOException {
                return check(req);
            }
        });
        server.route(IMAGE, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return image(req);
            }
        });
    }

    /** Makes a scene use the slider (true) or the image captcha (false). */
    public static void useSlider(String scene, boolean slider) {
        if (slider) {
            SLIDER_SCENES.add(scene);
        } else {
            SLIDER_SCENES.remove(scene);
        }
    }

    /** Makes a scene need no captcha (true) or need one again (false). */
    public static void setFree(String scene, boolean free) {
        if (free) {
            FREE_SCENES.add(scene);
        } else {
            FREE_SCENES.remove(scene);
        }
    }

    /**
     * For the account part: whether the captcha token sent with a request passed (a "token.ticket"
     * counts by its token) for that scene. A passed token is used up by this call.
     */
    public static boolean consume(String captToken, String scene) {
        if (captToken == null) {
            return false;
        }
        int dot = captToken.indexOf('.');
        String token = dot < 0 ? captToken : captToken.substring(0, dot);
        Captcha captcha = CAPTCHAS.get(token);
        if (captcha == null || !captcha.verified || !captcha.scene.equals(scene)) {
            return false;
        }
        CAPTCHAS.remove(token);
        return true;
    }

    /** The digits of the image captcha last made for a token, or null. */
    public static String imageAnswer(String token) {
        Captcha captcha = CAPTCHAS.get(token);
        return captcha == null ? null : captcha.answer;
    }

    /** Where the hole of the slider captcha last made for a token starts, or -1. */
    public static int holeX(String token) {
        Captcha captcha = CAPTCHAS.get(token);
        return captcha == null || captcha.type != TYPE_SLIDER ? -1 : captcha.holeX;
    }

    MockResponse init(StubServer.Req req) {
        String scene = nonNull(req.param("scene"));
        if (scene.isEmpty()) {
            return StubServer.json(400, "缺少scene参数", null);
        }
        boolean free = FREE_SCENES.contains(scene);
        Captcha captcha = new Captcha(scene, SLIDER_SCENES.contains(scene) ? TYPE_SLIDER : TYPE_IMAGE);
        // A scene that needs no captcha gets a token that has passed already.
        captcha.verified = free;
        String token = newToken();
        CAPTCHAS.put(token, captcha);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("vcaptcha", free ? 0 : 1);
        data.put("capt_type", captcha.type);
        data.put("capt_token", token);
        return StubServer.json(200, "ok", data);
    }

    MockResponse challenge(StubServer server, StubServer.Req req) throws IOException {
        String token = nonNull(req.param("capt_token"));
        Captcha captcha = CAPTCHAS.get(token);
        if (captcha == null) {
            return StubServer.json(CODE_TOKEN_INVALID, "验证码已失效，请重新验证", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (captcha) {
            if (captcha.type == TYPE_IMAGE) {
                captcha.answer = digits(4);
                data.put("graph_image", Base64.getEncoder().encodeToString(png(drawDigits(captcha.answer))));
                data.put("captcha_input_tips", "请输入图中的4位数字");
            } else {
                makeSlider(captcha);
                String base = server.url() + IMAGE + "?capt_token=" + token + "&n=" + RANDOM.nextInt(1000000);
                data.put("bg_img", base + "&part=bg");
                data.put("cover_img", base + "&part=cover");
            }
        }
        return StubServer.json(200, "ok", data);
    }

    MockResponse check(StubServer.Req req) throws IOException {
        String token = nonNull(req.param("capt_token"));
        Captcha captcha = CAPTCHAS.get(token);
        if (captcha == null) {
            return StubServer.json(CODE_TOKEN_INVALID, "验证码已失效，请重新验证", null);
        }
        synchronized (captcha) {
            boolean right;
            if (captcha.type == TYPE_IMAGE) {
                if (captcha.answer == null) {
                    return StubServer.json(CODE_NO_CHALLENGE, "请先获取验证码", null);
                }
                String input = URLDecoder.decode(nonNull(req.param("vcode")), "UTF-8").trim();
                right = captcha.answer.equals(input);
            } else {
                if (captcha.background == null) {
                    return StubServer.json(CODE_NO_CHALLENGE, "请先获取验证码", null);
                }
                right = slideLands(req.param("offset"), req.param("width"), captcha.holeX);
            }
            if (right) {
                captcha.verified = true;
                // One answer per challenge: a new fetch is needed before the next check.
                captcha.answer = null;
                captcha.background = null;
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("capt_token", token);
                return StubServer.json(200, "ok", data);
            }
            captcha.attempts++;
            captcha.answer = null;
            captcha.background = null;
            if (captcha.attempts >= MAX_ATTEMPTS) {
                CAPTCHAS.remove(token);
                return StubServer.json(CODE_TOO_MANY, "验证失败次数过多，请稍后再试", null);
            }
            return StubServer.json(CODE_WRONG, captcha.type == TYPE_IMAGE ? "验证码错误" : "拼图未对齐，请重试", null);
        }
    }

    MockResponse image(StubServer.Req req) {
        Captcha captcha = CAPTCHAS.get(nonNull(req.param("capt_token")));
        byte[] bytes = null;
        if (captcha != null) {
            synchronized (captcha) {
                bytes = "cover".equals(req.param("part")) ? captcha.piece : captcha.background;
            }
        }
        if (bytes == null) {
            return new MockResponse().setResponseCode(404).setBody("no such captcha image");
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(bytes));
    }

    /** offset and width are in the SDK's view pixels; the hole is in background pixels. */
    static boolean slideLands(String offsetParam, String widthParam, int holeX) {
        try {
            float offset = Float.parseFloat(offsetParam);
            float width = Float.parseFloat(widthParam);
            if (width <= 0) {
                return false;
            }
            float x = offset * BG_WIDTH / width;
            return Math.abs(x - holeX) <= SLIDE_TOLERANCE;
        } catch (RuntimeException e) {
            return false;
        }
    }

    void makeSlider(Captcha captcha) throws IOException {
        captcha.holeX = PIECE + 30 + RANDOM.nextInt(BG_WIDTH - 2 * PIECE - 40);
        int holeY = 10 + RANDOM.nextInt(BG_HEIGHT - PIECE - 20);
        BufferedImage bg = new BufferedImage(BG_WIDTH, BG_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bg.createGraphics();
        g.setColor(new Color(120 + RANDOM.nextInt(80), 150 + RANDOM.nextInt(80), 200));
        g.fillRect(0, 0, BG_WIDTH, BG_HEIGHT);
        for (int i = 0; i < 14; i++) {
            g.setColor(new Color(RANDOM.nextInt(256), RANDOM.nextInt(256), RANDOM.nextInt(256)));
            g.fillRect(RANDOM.nextInt(BG_WIDTH), RANDOM.nextInt(BG_HEIGHT), 20 + RANDOM.nextInt(60), 10 + RANDOM.nextInt(40));
        }
        g.dispose();
        // The piece is a strip as tall as the background, transparent but for the square it cuts.
        BufferedImage piece = new BufferedImage(PIECE, BG_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < PIECE; y++) {
            for (int x = 0; x < PIECE; x++) {
                boolean edge = x < 2 || y < 2 || x >= PIECE - 2 || y >= PIECE - 2;
                piece.setRGB(x, holeY + y, edge ? 0xFFFFFFFF : bg.getRGB(captcha.holeX + x, holeY + y) | 0xFF000000);
            }
        }
        Graphics2D hole = bg.createGraphics();
        hole.setColor(new Color(0, 0, 0, 140));
        hole.fillRect(captcha.holeX, holeY, PIECE, PIECE);
        hole.dispose();
        captcha.background = png(bg);
        captcha.piece = png(piece);
    }

    /** Seven-segment digits drawn with rectangles, over noise lines. */
    static BufferedImage drawDigits(String text) {
        int w = 120;
        int h = 44;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + RANDOM.nextInt(100), 150 + RANDOM.nextInt(100), 150 + RANDOM.nextInt(100)));
            g.drawLine(RANDOM.nextInt(w), RANDOM.nextInt(h), RANDOM.nextInt(w), RANDOM.nextInt(h));
        }
        // Segments a..g of each digit, as bits 0..6.
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        for (int i = 0; i < text.length(); i++) {
            int bits = segments[text.charAt(i) - '0'];
            int x = 10 + i * 27 + RANDOM.nextInt(4);
            int y = 6 + RANDOM.nextInt(4);
            g.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(120)));
            int len = 14;
            int t = 3;
            if ((bits & 1) != 0) g.fillRect(x + t, y, len, t);
            if ((bits & 2) != 0) g.fillRect(x + t + len, y + t, t, len);
            if ((bits & 4) != 0) g.fillRect(x + t + len, y + 2 * t + len, t, len);
            if ((bits & 8) != 0) g.fillRect(x + t, y + 2 * t + 2 * len, len, t);
            if ((bits & 16) != 0) g.fillRect(x, y + 2 * t + len, t, len);
            if ((bits & 32) != 0) g.fillRect(x, y + t, t, len);
            if ((bits & 64) != 0) g.fillRect(x + t, y + t + len, len, t);
        }
        g.dispose();
        return image;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String digits(int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(RANDOM.nextInt(10));
        }
        return out.toString();
    }

    static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b & 0xFF));
        }
        return out.toString();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}

/*
 * Stand-in server, update part: the game package that UpdateDialog downloads (through
 * OpenDownloadUtils). The package is made here, a zip with the version it updates to, and is
 * served whole or, for a "Range: bytes=N-" request that resumes a download, from byte N on.
 */
package com.dalterio.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class UpdatePart implements StubServer.Part {

    public static final String DOWNLOAD = "/download/game_update.apk";
    public static final String VERSION = "2.0.0";

    private static byte[] apk;

    @Override
    public void register(StubServer server) {
        server.route(DOWNLOAD, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) throws IOException {
                return download(req);
            }
        });
    }

    /** The bytes the download serves. */
    public static synchronized byte[] apk() throws IOException {
        if (apk == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("version=" + VERSION + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            // Stored data, so the package is big enough for progress to be reported.
            byte[] filler = new byte[256 * 1024];
            new Random(7).nextBytes(filler);
            ZipEntry assets = new ZipEntry("assets/game.bin");
            zip.putNextEntry(assets);
            zip.write(filler);
            zip.closeEntry();
            zip.close();
            apk = bytes.toByteArray();
        }
        return apk;
    }

    MockResponse download(StubServer.Req req) throws IOException {
        if (!"GET".equals(req.method)) {
            return new MockResponse().setResponseCode(405);
        }
        byte[] body = apk();
        int from = 0;
        String range = req.header("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            try {
                from = Integer.parseInt(range.substring(6, range.length() - 1));
            } catch (NumberFormatException e) {
                from = 0;
            }
            if (from < 0 || from >= body.length) {
                return new MockResponse().setResponseCode(416)
                        .setHeader("Content-Range", "bytes */" + body.length);
            }
        }
        MockResponse response = new MockResponse()
                .setHeader("Content-Type", "application/vnd.android.package-archive")
                .setBody(new Buffer().write(body, from, body.length - from));
        if (from > 0) {
            response.setResponseCode(206)
                    .setHeader("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        return response;
    }
}

/*
 * Stand-in server, pay part: what module.pay (OrderCreator, PayManager) and the channel flow
 * (ChannelRequests.createOrder) ask. create_order and cch_create_order make an order from the
 * request for a logged-in player (Accounts) with a verified real name, always unpaid; only a
 * test's own call (Orders.markPaid) pays one, as a real payment would, and adds the amount to
 * the player's spending. paycenter is the cashier page of an order: it shows the order and its
 * state, and tells the SDK's bridge (RaStarPay) of the payment only once the order is paid.
 */
package com.dalterio.stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.mockwebserver.MockResponse;

public class PayPart implements StubServer.Part {

    /** No access token, or one the server did not give: the player is not logged in. */
    public static final int CODE_NOT_LOGGED_IN = 4001;
    /** The amount is missing, not a number, or not above zero. */
    public static final int CODE_BAD_MONEY = 5001;
    /** The game's order number is missing. */
    public static final int CODE_NO_ORDER_NO = 5002;
    /** The game's order number was used before by the same app. */
    public static final int CODE_DUPLICATE = 5003;
    /** The player must verify a real name before paying (PayManager asks for it). */
    public static final int CODE_NEED_REAL_NAME = -5014;

    public static final String CREATE_ORDER = StubServer.apiPath("pay", "create_order");
    public static final String CHANNEL_CREATE_ORDER = StubServer.apiPath("pay", "cch_create_order");
    public static final String PAY_PAGE = StubServer.apiPath("pay", "paycenter");

    private static final Map<StubServer, Orders> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<StubServer, Orders>());

    /** The orders of a started server. */
    public static Orders orders(StubServer server) {
        return BY_SERVER.get(server);
    }

    @Override
    public void register(final StubServer server) {
        final Orders orders = new Orders(server);
        BY_SERVER.put(server, orders);
        server.route(CREATE_ORDER, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return orders.create(server, req, false);
            }
        });
        server.route(CHANNEL_CREATE_ORDER, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return orders.create(server, req, true);
            }
        });
        server.route(PAY_PAGE, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return orders.page(req);
            }
        });
    }

    /** One order, as the server made it. */
    public static class Order {
        public final String orderNo;
        public final String appId;
        public final String appOrderNo;
        public final String money;
        public final String subject;
        public final String roleId;
        public final String serverId;
        public final String accessToken;
        public final String uid;
        public final boolean channel;
        private volatile boolean paid;

        Order(String orderNo, StubServer.Req req, String uid, boolean channel) {
            this.orderNo = orderNo;
            this.appId = req.param("app_id");
            this.appOrderNo = req.param("app_order_no");
            this.money = req.param("order_money");
            this.subject = nonNull(req.param("app_subject"));
            this.roleId = nonNull(req.param("role_id"));
            this.serverId = nonNull(req.param("sid"));
            this.accessToken = req.param("access_token");
            this.uid = uid;
            this.channel = channel;
        }

        public boolean isPaid() {
            return paid;
        }
    }

    /** The orders one server has made. */
    public static class Orders {
        private final StubServer server;
        private final Map<String, Order> byNo = new LinkedHashMap<>();
        private int serial;

        Orders(StubServer server) {
            this.server = server;
        }

        /**
         * Pays an order, as the payment channel's notice would; the amount (whole yuan) counts
         * to the player's spending. False if there is no such order or it was paid before.
         */
        public synchronized boolean markPaid(String orderNo) {
            Order order = byNo.get(orderNo);
            if (order == null || order.paid) {
                return false;
            }
            order.paid = true;
            Accounts.User user = Accounts.of(server).byUid(order.uid);
            if (user != null) {
                user.totalMoney += new BigDecimal(order.money.trim()).intValue();
            }
            return true;
        }

        /** An order by the server's number, or null. */
        public synchronized Order get(String orderNo) {
            return byNo.get(orderNo);
        }

        /** Every order made, oldest first (a copy). */
        public synchronized List<Order> all() {
            return new ArrayList<>(byNo.values());
        }

        synchronized MockResponse create(StubServer server, StubServer.Req req, boolean channel) {
            if (!server.signed(req)) {
                return StubServer.signError();
            }
            Accounts.User user = Accounts.of(server).byToken(req.param("access_token"));
            if (user == null) {
                return StubServer.json(CODE_NOT_LOGGED_IN, "请先登录", null);
            }
            if (user.realName == null || user.realName.isEmpty()) {
                return StubServer.json(CODE_NEED_REAL_NAME, "根据国家相关规定，充值前需先完成实名认证", null);
            }
            if (!positive(req.param("order_money"))) {
                return StubServer.json(CODE_BAD_MONEY, "订单金额错误", null);
            }
            String appOrderNo = req.param("app_order_no");
            if (appOrderNo == null || appOrderNo.isEmpty()) {
                return StubServer.json(CODE_NO_ORDER_NO, "缺少游戏订单号", null);
            }
            for (Order order : byNo.values()) {
                if (order.appOrderNo.equals(appOrderNo) && String.valueOf(order.appId).equals(req.param("app_id"))) {
                    return StubServer.json(CODE_DUPLICATE, "订单号重复", null);
                }
            }
            Order order = new Order(String.format("R%d%06d", System.currentTimeMillis() / 1000, ++serial), req, user.uid, channel);
            byNo.put(order.orderNo, order);
            Map<String, Object> data = new LinkedHashMap<>();
            if (channel) {
                // What the channel's own pay needs; cch_pay_data is the channel's data sent along.
                Map<String, Object> cchData = new LinkedHashMap<>();
                cchData.put("order_no", order.orderNo);
                cchData.put("order_money", order.money);
                cchData.put("app_order_no", order.appOrderNo);
                cchData.put("subject", order.subject);
                cchData.put("cch_pay_data", nonNull(req.param("cch_pay_data")));
                data.put("r_order_no", order.orderNo);
                data.put("cch_data", StubServer.toJson(cchData));
            } else {
                // trade_data is what PayManager puts on the cashier page's address.
                Map<String, Object> tradeData = new LinkedHashMap<>();
                tradeData.put("order_no", order.orderNo);
                tradeData.put("order_money", order.money);
                tradeData.put("app_order_no", order.appOrderNo);
                tradeData.put("subject", order.subject);
                data.put("order_no", order.orderNo);
                data.put("trade_data", tradeData);
            }
            return StubServer.json(200, "success", data);
        }

        /**
         * The cashier page of the order named by order_no, for the player who made it (the
         * access_token on the address). A paid order calls RaStarPay.paySuccess(); an unpaid one
         * offers to check again (the page reloads) or to close (RaStarPay.payClose()).
         */
        synchronized MockResponse page(StubServer.Req req) {
            Order order = byNo.get(nonNull(req.param("order_no")));
            if (order == null) {
                return html(404, "<p>订单不存在</p>");
            }
            if (!order.accessToken.equals(req.param("access_token"))) {
                return html(403, "<p>无权查看该订单</p>");
            }
            String state = order.paid ? "已支付" : "待支付";
            StringBuilder body = new StringBuilder()
                    .append("<p>订单号：").append(escape(order.orderNo)).append("</p>")
                    .append("<p>商品：").append(escape(order.subject)).append("</p>")
                    .append("<p>金额：").append(escape(order.money)).append(" 元</p>")
                    .append("<p id=\"state\">状态：").append(state).append("</p>");
            if (order.paid) {
                body.append("<script>if (window.RaStarPay) { RaStarPay.paySuccess(); }</script>");
            } else {
                body.append("<button onclick=\"location.reload()\">我已完成支付</button>")
                        .append("<button onclick=\"if (window.RaStarPay) { RaStarPay.payClose(); }\">取消支付</button>");
            }
            return html(200, body.toString());
        }
    }

    static boolean positive(String money) {
        if (money == null) {
            return false;
        }
        try {
            return new BigDecimal(money.trim()).signum() > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static MockResponse html(int status, String body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>"
                        + body + "</body></html>");
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String nonNull(String text) {
        return text == null ? "" : text;
    }
}

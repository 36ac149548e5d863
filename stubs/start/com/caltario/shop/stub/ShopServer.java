/*
 * Stand-in for the shop's own back end and for Tencent's open API (graph.qq.com), neither of which can be
 * had here: a small HTTP server on this machine answering each address the app uses, computed from what
 * was posted, in the envelope {"status":1|0,"msg":...,"data":{...}} (Tencent's addresses in Tencent's form).
 */
package com.caltario.shop.stub;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class ShopServer {

    /** How often the app is to report the watch time, in seconds. */
    static final int WATCH_DELAY = 60;
    private final Map<String, Integer> shares = new ConcurrentHashMap<>();

    public ShopServer(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** What was posted, a line a request: the path, then the form. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        requests.add(path + " " + form);
        String answer = path.endsWith(".png") ? "<png>" : answer(path, form);
        System.out.println("shop server: " + path + " " + form + " -> " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        if (path.endsWith(".png")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
            bytes = png.toByteArray();
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> form) {
        String permId = form.get("perm_id");
        boolean account = !empty(permId) && !empty(form.get("perm_key"));
        String orderId = form.get("order_id");
        JSONObject data = new JSONObject();
        switch (path) {
            case "/api/integral/get":
                if (!account) return refuse("not logged in");
                data.put("watch_delay", WATCH_DELAY);
                return envelope(data);
            case "/api/share/success":
                if (!account) return refuse("not logged in");
                data.put("shares", shares.merge(permId, 1, Integer::sum));
                return envelope(data);
            case "/api/pay/wxpay":
                if (!account || empty(orderId) || !"APP".equals(form.get("trade_type"))) return refuse("bad order");
                JSONObject order = new JSONObject();
                order.put("appid", "YOUR_WX_APP_ID");
                order.put("mch_id", "1900000109");
                order.put("prepay_id", "wx" + md5(orderId + permId).substring(0, 28));
                order.put("nonce_str", md5(orderId + System.nanoTime()));
                data.put("orderString", order);
                return envelope(data);
            case "/api/pay/alipay":
                if (!account || empty(orderId)) return refuse("bad order");
                data.put("orderString", "app_id=shop&method=alipay.trade.app.pay&biz_content={\"out_trade_no\":\""
                        + orderId + "\",\"buyer\":\"" + permId + "\"}&sign=" + md5(orderId + permId));
                return envelope(data);
            case "/api/auth/login":
                String bindId = "qq".equals(form.get("type")) ? form.get("bind_id") : form.get("code");
                if (empty(bindId)) return refuse("login refused");
                data.put("ut", "u" + md5(bindId).substring(0, 8));
                data.put("us", md5("us" + bindId));
                data.put("at", md5(bindId + System.nanoTime()));
                return envelope(data);
            case "/oauth2.0/me":
                String token = form.get("access_token");
                if (empty(token)) {
                    return "callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );";
                }
                return "callback( {\"client_id\":\"YOUR_QQ_APP_ID\",\"openid\":\"" + md5("open" + token)
                        + "\",\"unionid\":\"UID_" + md5("union" + token) + "\"} );";
            case "/user/get_user_info":
                String openId = form.get("openid");
                if (empty(openId) || empty(form.get("access_token"))) return "{\"ret\":100030,\"msg\":\"no token\"}";
                return "{\"ret\":0,\"nickname\":\"QQ" + openId.substring(0, 6) + "\",\"gender\":\"男\","
                        + "\"figureurl_qq_2\":\"http://qzapp.qlogo.cn/" + openId + "/100\"}";
            default:
                return "<html><body><h1>" + path + "</h1></body></html>";
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static String envelope(JSONObject data) {
        JSONObject object = new JSONObject();
        object.put("status", 1);
        object.put("msg", "ok");
        object.put("data", data);
        return object.toJSONString();
    }

    private static String refuse(String msg) {
        return "{\"status\":0,\"msg\":\"" + msg + "\"}";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

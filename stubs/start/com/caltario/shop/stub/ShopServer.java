/* Stand-in for the shop's back end and Tencent's open API (not to be had): answers each address the app uses from
 * what was posted, in the envelope {"status":1|0,"msg":...,"data":{...}} (Tencent's in Tencent's form). */
package com.caltario.shop.stub;

import com.alibaba.fastjson.JSONObject;
import com.caltario.shop.utils.CommonTools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class ShopServer {

    /** What was posted, a line a request: the path, then the form. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> shares = new ConcurrentHashMap<>();

    public ShopServer(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new TreeMap<>();
        // Parameters are read only from the request body, so any query string is ignored, unlike
        // Tencent's open API, which also takes them in the query.
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        requests.add(path + " " + form);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Any path ending in .png gets the same blank 16x16 image in this stub, whereas real
        // avatar addresses serve the user's picture.
        if (path.endsWith(".png")) {
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", out);
        } else {
            String answer = answer(path, form);
            System.out.println("shop server: " + path + " " + form + " -> " + answer);
            out.write(answer.getBytes(StandardCharsets.UTF_8));
        }
        exchange.sendResponseHeaders(200, out.size());
        exchange.getResponseBody().write(out.toByteArray());
        exchange.close();
    }

    private String answer(String path, Map<String, String> form) {
        String permId = form.get("perm_id");
        String orderId = form.get("order_id");
        String token = form.get("access_token");
        boolean account = !empty(permId) && !empty(form.get("perm_key"));
        JSONObject data = new JSONObject();
        switch (path) {
            case "/api/integral/get":
                if (!account) return refuse("not logged in");
                data.put("watch_delay", 60);
                break;
            case "/api/share/success":
                if (!account) return refuse("not logged in");
                data.put("shares", shares.merge(permId, 1, Integer::sum));
                break;
            case "/api/pay/wxpay":
                if (!account || empty(orderId) || !"APP".equals(form.get("trade_type"))) return refuse("bad order");
                JSONObject order = new JSONObject();
                order.put("appid", "YOUR_WX_APP_ID");
                order.put("mch_id", "1900000109");
                order.put("prepay_id", "wx" + CommonTools.encrypt(orderId + permId).substring(4));
                order.put("nonce_str", CommonTools.encrypt(orderId + System.nanoTime()));
                data.put("orderString", order);
                break;
            case "/api/pay/alipay":
                if (!account || empty(orderId)) return refuse("bad order");
                data.put("orderString", "app_id=shop&method=alipay.trade.app.pay&biz_content={\"out_trade_no\":\""
                        + orderId + "\",\"buyer\":\"" + permId + "\"}&sign=" + CommonTools.encrypt(orderId + permId));
                break;
            case "/api/auth/login":
                String user = "qq".equals(form.get("type")) ? form.get("bind_id") : form.get("code");
                if (empty(user)) return refuse("login refused");
                data.put("ut", "u" + CommonTools.encrypt(user).substring(0, 8));
                data.put("us", CommonTools.encrypt("us" + user));
                data.put("at", CommonTools.encrypt(user + System.nanoTime()));
                break;
            // Any non-empty token passes here, and the openid is made from it; Tencent's API
            // checks that the token is valid.
            case "/oauth2.0/me":
                return empty(token) ? "callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );"
                        : "callback( {\"client_id\":\"YOUR_QQ_APP_ID\",\"openid\":\"" + CommonTools.encrypt("open" + token)
                        + "\",\"unionid\":\"UID_" + CommonTools.encrypt("union" + token) + "\"} );";
            // Only ret, nickname, gender and figureurl_qq_2 come back, and any non-empty openid
            // and token pass; Tencent's answer has more fields and checks the token.
            case "/user/get_user_info":
                String openId = form.get("openid");
                return empty(openId) || empty(token) ? "{\"ret\":100030,\"msg\":\"no token\"}"
                        : "{\"ret\":0,\"nickname\":\"QQ" + openId + "\",\"gender\":\"男\",\"figureurl_qq_2\":\"http://qzapp.qlogo.cn/" + openId + "\"}";
            default:
                return refuse("no such address");
        }
        JSONObject envelope = new JSONObject();
        envelope.put("status", 1);
        envelope.put("msg", "ok");
        envelope.put("data", data);
        return envelope.toJSONString();
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static String refuse(String msg) {
        return "{\"status\":0,\"msg\":\"" + msg + "\"}";
    }
}

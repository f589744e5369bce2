/*
 * Tests call start before url or any request, then set the public fields to shape the answers.
 * dispatch picks a branch by the end of the request path and reads form fields through parseForm.
 * For commonInitConfig and activate it decrypts the JSON with decodeJson before storing it in the
 * Device that device finds or creates. Unknown paths get a 404, and while down is set every
 * request gets a 503 before any state changes. dispatch is synchronized, so requests change the
 * device map, sign-in codes and order counter one at a time.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's backend (app settings, registration, activation, events, user info, use
 * counts, sign-in codes, goods and orders), served on loopback by OkHttp's MockWebServer. It keeps
 * each device's state by its device code and answers from that state.
 */
public class BackendServer extends Dispatcher {
    public static final String ENCODE_KEY = "YOUR_ENCODE_KEY";

    /** What AppSettings.ashx answers. */
    public int auditState = 1;
    public String location = "广东省深圳市";
    public int userPayLogin = 1;
    /** Whether getreviewip answers that the caller is a strict-review IP. */
    public boolean reviewIp;
    /** While true every request gets a 503. */
    public boolean down;
    /** The goods the pay page sells (listgoodsinfo) and the pay ways they open: 1 WeChat, 2 Alipay. */
    public double price = 68, oPrice = 198;
    public int isOpenWxPay = 1, isOpenAliPay = 1, defaultPayWay = 1;
    /** The latest sign-in code sent to each phone number (a plain sign-in stand-in: no SMS). */
    public final Map<String, String> authCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastOrderId;

    public final Map<String, Device> devices = new HashMap<>();
    private final MockWebServer server = new MockWebServer();

    public static class Device {
        public long regTime;
        public String countIds;
        public JsonObject acsParams;
        public JsonObject commonInfo;
        public final List<String> events = new ArrayList<>();
        public int useCount;
        public int isVip;
        public int isBindPhone;
        public String phoneNum = "";
        public final List<Order> orders = new ArrayList<>();
    }

    public static class Order {
        public int id;
        public int goodsgroupId;
        public String payType;
        public double price;
    }

    public BackendServer start() throws IOException {
        server.setDispatcher(this);
        server.start();
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Base URL without the trailing slash, e.g. http://127.0.0.1:port */
    public String url() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    public Device device(String code) {
        return devices.computeIfAbsent(code, c -> new Device());
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if (down) {
            return new MockResponse().setResponseCode(503);
        }
        HttpUrl url = request.getRequestUrl();
        Map<String, String> form = parseForm(request);
        String path = url.encodedPath();
        JsonObject answer = new JsonObject();
        if (path.endsWith("/AppSettings.ashx")) {
            if ("1".equals(url.queryParameter("getreviewip"))) {
                answer.addProperty("isReviewIp", reviewIp ? 1 : 0);
            } else {
                answer.addProperty("state", auditState);
                answer.addProperty("location", location);
                answer.addProperty("userPayLogin", userPayLogin);
            }
        } else if (path.endsWith("/service/commonInitConfig")) {
            JsonObject acs = decodeJson(form.get("acsparam"));
            String code = form.get("userCode");
            if (acs == null || code == null || !code.equals(acs.get("userCode").getAsString())) {
                answer.addProperty("code", "0");
                answer.addProperty("result", "");
            } else {
                Device device = device(code);
                device.acsParams = acs;
                device.countIds = form.get("countIds");
                if (device.regTime == 0) {
                    device.regTime = System.currentTimeMillis();
                }
                JsonObject value = new JsonObject();
                value.addProperty("testFlag", 0);
                value.addProperty("acs_reg_time", device.regTime);
                JsonObject result = new JsonObject();
                result.add("registerValue", value);
                answer.addProperty("code", "1");
                answer.addProperty("result", result.toString());
            }
        } else if (path.endsWith("/service/activate")) {
            JsonObject param = decodeJson(form.get("param"));
            if (param == null || !param.has("commonInfo")) {
                answer.addProperty("code", "0");
            } else {
                JsonObject info = param.getAsJsonObject("commonInfo");
                device(info.get("userCode").getAsString()).commonInfo = info;
                answer.addProperty("code", "1");
            }
        } else if (path.endsWith("/service/reportevent")) {
            device(form.get("userCode")).events.add(form.get("eventId"));
            answer.addProperty("code", "1");
        } else if (path.endsWith("/papp/getuserinfo")) {
            Device device = device(form.get("userCode"));
            JsonObject result = new JsonObject();
            result.addProperty("isVip", device.isVip);
            result.addProperty("vipType", 0);
            result.addProperty("isbindPhone", device.isBindPhone);
            result.addProperty("phoneNum", device.phoneNum);
            result.addProperty("jisbsqUseCount", device.useCount);
            result.addProperty("regTime", String.valueOf(device.regTime));
            answer.addProperty("code", 1);
            answer.add("result", result);
        } else if (path.endsWith("/papp/reportusecount")) {
            Device device = device(form.get("userCode"));
            device.useCount++;
            answer.addProperty("code", 1);
            answer.addProperty("result", device.useCount);
        } else if (path.endsWith("/papp/getauthcode")) {
            String phone = form.get("phoneNum");
            if (phone != null && phone.matches("1\\d{10}")) {
                authCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                answer.addProperty("code", 1);
            } else {
                answer.addProperty("code", 0);
                answer.addProperty("msg", "手机号错误");
            }
        } else if (path.endsWith("/papp/checkcode")) {
            String phone = form.get("phoneNum");
            String code = form.get("code");
            if (code != null && code.equals(authCodes.get(phone))) {
                authCodes.remove(phone);
                Device device = device(form.get("userCode"));
                device.isBindPhone = 1;
                device.phoneNum = phone;
                answer.addProperty("code", 1);
            } else {
                answer.addProperty("code", 0);
                answer.addProperty("msg", "验证码错误");
            }
        } else if (path.endsWith("/papp/listgoodsinfo")) {
            JsonObject goods = new JsonObject();
            goods.addProperty("goodsgroupId", 1);
            goods.addProperty("price", price);
            goods.addProperty("oPrice", oPrice);
            JsonArray list = new JsonArray();
            list.add(goods);
            JsonObject result = new JsonObject();
            result.addProperty("isOpenWxPay", isOpenWxPay);
            result.addProperty("isOpenAliPay", isOpenAliPay);
            result.addProperty("defaultPayWay", defaultPayWay);
            result.add("list", list);
            answer.addProperty("code", 1);
            answer.add("result", result);
        } else if (path.endsWith("/papp/addorder")) {
            String payType = form.get("payType");
            if (!"1".equals(form.get("goodsgroupId")) || !("wechat".equals(payType) || "ali".equals(payType))) {
                answer.addProperty("code", 0);
            } else {
                Order order = new Order();
                order.id = ++lastOrderId;
                order.goodsgroupId = 1;
                order.payType = payType;
                order.price = price;
                device(form.get("userCode")).orders.add(order);
                JsonObject result = new JsonObject();
                result.addProperty("order_id", order.id);
                result.addProperty("pay_type", payType);
                result.addProperty("body", "wechat".equals(payType) ? wechatPayParams(order) : aliOrderInfo(order));
                answer.addProperty("code", 1);
                answer.add("result", result);
            }
        } else {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setBody(new Gson().toJson(answer));
    }

    /** What WeChat's app pay needs for an order, signed with the server's key. */
    private String wechatPayParams(Order order) {
        JsonObject params = new JsonObject();
        params.addProperty("appid", "YOUR_WX_APPID");
        params.addProperty("noncestr", new BigInteger(64, random).toString(16));
        params.addProperty("package", "Sign=WXPay");
        params.addProperty("partnerid", "YOUR_MCH_ID");
        // Real WeChat prepay ids come from WeChat's own order API; this one is built from the
        // local order number, so WeChat itself would not recognize it.
        params.addProperty("prepayid", "wx" + order.id);
        params.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        params.entrySet().forEach(e -> text.append(e.getKey()).append('=').append(e.getValue().getAsString()).append('&'));
        params.addProperty("sign", md5(text + "key=" + ENCODE_KEY).toUpperCase());
        return params.toString();
    }

    /** Alipay's order string for an order, signed with the server's key. */
    private static String aliOrderInfo(Order order) {
        String info = "out_trade_no=" + order.id + "&subject=会员&total_amount=" + order.price;
        return info + "&sign=" + md5(info + ENCODE_KEY);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text parts of a multipart/form-data body, by name. */
    static Map<String, String> parseForm(RecordedRequest request) {
        Map<String, String> form = new HashMap<>();
        String type = request.getHeader("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return form;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = request.getBody().readString(StandardCharsets.UTF_8);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headerEnd + 4);
            form.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return form;
    }

    /** Reverses CommonUtil.encodeData: AES under the MD5 of the key, Base64 text. */
    static JsonObject decodeJson(String data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(ENCODE_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            String json = new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }
}

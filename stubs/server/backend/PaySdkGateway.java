/*
 * Stand-in for the server of the bundled pay SDK (pay.sdk.ApiTask.API_URL; not part of the app), a
 * billing stand-in: it takes no payment, so every payment it is asked for stays unpaid. BackendServer
 * serves it at paysdk/front.
 *
 * It speaks the SDK's form-post protocol as pay.sdk.ApiTask and pay.sdk.CryptoUtil build and check it:
 * - Request: POST application/x-www-form-urlencoded, the fields "k=v&..." in key order with empty
 *   values left out. bodycrypt holds the call's fields: JSON, 3DES (ECB, PKCS5) under the key padded
 *   to 24 bytes, Base64; it is the one URL-encoded value. sign is the digest of the same key-ordered
 *   query, bodycrypt not encoded and key=<merchant key> added, and goes out as it is.
 * - The DES key, the merchant key and the digest name are blank, as in the SDK: the padded key is 24
 *   zero bytes, and the digest the JDK doesn't know falls back to the text itself (so the sign is the
 *   query). A request whose sign is not that digest is refused (retcode FAIL).
 * - Answer: JSON {retcode "SUCCESS", bodycrypt, sign} or {retcode "FAIL", retmsg, sign}, signed the
 *   same way over its other fields; bodycrypt holds the answer of the route (field route), with its
 *   own retcode ("SUCCESS", or "FAIL" and retmsg):
 *   getpaytype {cusid}: {cusname, paytypelist [{code, codename, ischeck, pkgname, iconurl, libname}]};
 *   pay {cusid, trxamt (fen), reqsn, paytype}: {trxid, trxstatus, errmsg}: a trade is kept, unpaid
 *   (trxstatus is never "0000" and there is no payinfo to hand to a channel);
 *   trxDetail {trxid}: {trxid, cusid, trxstatus, createtime, finishtime, errmsg}.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static backend.Json.obj;
import static backend.Json.str;

final class PaySdkGateway {

    /** The SDK's DES key (ApiTask.EMPTY_BYTES) and merchant key (ApiTask.merchantKey): blank. */
    private static final byte[] DES_KEY = {};
    private static final String MERCHANT_KEY = "";
    /** The SDK's digest name (CryptoUtil.digestHex): blank. */
    private static final String DIGEST = "";
    /** The status of a trade not paid ("0000" is paid, which it never gives). */
    private static final String UNPAID = "2000";

    /** The merchants it serves: cusid → name. */
    private static final Map<String, String> MERCHANTS = Map.of("999999999", "示例商户");

    private static final class Trade {
        String trxId;
        String cusId;
        String reqsn;
        String status;
        String errMsg;
        String createTime;
    }

    private final List<JsonObject> channels = new ArrayList<>();
    private final Map<String, Trade> trades = new LinkedHashMap<>();
    private int seq;

    /** @param iconBase where its channel icons are served, ending in "/" */
    PaySdkGateway(String iconBase) {
        channels.add(channel("ALIPAY", "支付宝", "1", "com.eg.android.AlipayGphone", iconBase + "paytype-alipay-48x48.png"));
        channels.add(channel("WECHAT", "微信支付", "1", "com.tencent.mm", iconBase + "paytype-wechat-48x48.png"));
        channels.add(channel("UNIONPAY", "银联支付", "0", "", iconBase + "paytype-unionpay-48x48.png"));
    }

    private static JsonObject channel(String code, String name, String isCheck, String pkg, String icon) {
        return obj("code", code, "codename", name, "ischeck", isCheck, "pkgname", pkg, "iconurl", icon, "libname", "");
    }

    /** The answer to one posted form. */
    byte[] answer(String form) {
        Map<String, String> fields = verified(form);
        if (fields == null) {
            return signed(obj("retcode", "FAIL", "retmsg", "签名错误"));
        }
        JsonObject call;
        try {
            byte[] plain = des(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(fields.getOrDefault("bodycrypt", "")));
            call = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException | GeneralSecurityException e) {
            return signed(obj("retcode", "FAIL", "retmsg", "报文解密失败"));
        }
        JsonObject result;
        switch (fields.getOrDefault("route", "")) {
            case "getpaytype":
                result = payTypes(call);
                break;
            case "pay":
                result = pay(call);
                break;
            case "trxDetail":
                result = trxDetail(call);
                break;
            default:
                result = fail("不支持的接口");
        }
        try {
            byte[] crypt = des(Cipher.ENCRYPT_MODE, Json.GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
            return signed(obj("retcode", "SUCCESS", "bodycrypt", Base64.getEncoder().encodeToString(crypt)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The status of the last trade of that order number, or null. */
    String tradeStatus(String reqsn) {
        String status = null;
        for (Trade t : trades.values()) {
            if (t.reqsn.equals(reqsn)) status = t.status;
        }
        return status;
    }

    // ---- routes

    private JsonObject payTypes(JsonObject call) {
        String name = MERCHANTS.get(str(call, "cusid"));
        if (name == null) return fail("商户不存在");
        return obj("retcode", "SUCCESS", "cusname", name, "paytypelist", Json.array(channels));
    }

    private JsonObject pay(JsonObject call) {
        String cusId = str(call, "cusid");
        String payType = str(call, "paytype");
        if (!MERCHANTS.containsKey(cusId)) return fail("商户不存在");
        if (channels.stream().noneMatch(c -> str(c, "code").equals(payType))) return fail("不支持的支付方式");
        if (Json.number(str(call, "trxamt"), 0) <= 0) return fail("交易金额无效");
        if (str(call, "reqsn").isEmpty()) return fail("缺少订单号");
        Trade t = new Trade();
        t.trxId = String.valueOf(++seq);
        t.cusId = cusId;
        t.reqsn = str(call, "reqsn");
        t.status = UNPAID;
        t.errMsg = "交易未支付";
        t.createTime = Json.now();
        trades.put(t.trxId, t);
        return obj("retcode", "SUCCESS", "trxid", t.trxId, "trxstatus", t.status, "errmsg", t.errMsg);
    }

    private JsonObject trxDetail(JsonObject call) {
        Trade t = trades.get(str(call, "trxid"));
        if (t == null) return fail("交易不存在");
        return obj("retcode", "SUCCESS", "trxid", t.trxId, "cusid", t.cusId, "trxstatus", t.status,
                "createtime", t.createTime, "finishtime", "", "errmsg", t.errMsg);
    }

    private static JsonObject fail(String msg) {
        return obj("retcode", "FAIL", "retmsg", msg);
    }

    // ---- the protocol

    /**
     * The form's fields (bodycrypt decoded) when its sign is the SDK's digest of them, else null.
     * The sign goes out unencoded and may hold '&': it ends at the '&' where the fields that sort
     * after "sign" start, or at the end of the form.
     */
    private static Map<String, String> verified(String form) {
        int at = form.startsWith("sign=") ? 0 : form.indexOf("&sign=") + 1;
        if (at == 0 && !form.startsWith("sign=")) return null;
        Map<String, String> head = fields(form.substring(0, Math.max(0, at - 1)));
        String rest = form.substring(at + "sign=".length());
        for (int end = rest.length(); end > 0; end = rest.lastIndexOf('&', end - 1)) {
            Map<String, String> all = new TreeMap<>(head);
            all.putAll(fields(end < rest.length() ? rest.substring(end + 1) : ""));
            all.put("key", MERCHANT_KEY);
            if (digestHex(query(all)).equalsIgnoreCase(rest.substring(0, end))) {
                all.remove("key");
                return all;
            }
        }
        return null;
    }

    private static Map<String, String> fields(String part) {
        Map<String, String> fields = new TreeMap<>();
        for (String pair : part.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                if (pair.startsWith("bodycrypt=")) value = URLDecoder.decode(value, StandardCharsets.UTF_8);
                fields.put(pair.substring(0, eq), value);
            }
        }
        return fields;
    }

    /** "k=v&..." in key order, empty values left out (CryptoUtil.buildQuery). */
    private static String query(Map<String, String> fields) {
        StringBuilder q = new StringBuilder();
        new TreeMap<>(fields).forEach((k, v) -> {
            if (!v.isEmpty()) q.append(q.length() == 0 ? "" : "&").append(k).append('=').append(v);
        });
        return q.toString();
    }

    /** Lower-case hex of the digest; a digest the JDK doesn't know gives the text itself, as in the SDK. */
    private static String digestHex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(DIGEST).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return text;
        }
    }

    /** The answer with its sign: the digest of its fields and key=<merchant key>. */
    private static byte[] signed(JsonObject answer) {
        Map<String, String> all = new TreeMap<>();
        answer.entrySet().forEach(e -> all.put(e.getKey(), e.getValue().getAsString()));
        all.put("key", MERCHANT_KEY);
        answer.addProperty("sign", digestHex(query(all)));
        return Json.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
    }

    /** 3DES (ECB, PKCS5) under the key padded as CryptoUtil.padKey does: 24 bytes, zeros after the key. */
    private static byte[] des(int mode, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(DES_KEY, 24), "DESede"));
        return cipher.doFinal(data);
    }
}

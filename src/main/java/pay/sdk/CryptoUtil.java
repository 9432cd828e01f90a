/*
 * Provides the encoding steps ApiTask uses for its envelope: 3DES encryption and decryption in ECB
 * mode, Base64 text, key-sorted query strings and a lowercase hex digest used as the sign.
 * Requests go through encryptParams, buildQuery and digestHex; replies go through
 * buildQueryFromJson, digestHex and decrypt3DES. Every key passes through padKey before a cipher
 * call, because createDesKey needs 24 bytes.
 */
package pay.sdk;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.json.JSONObject;

/**
 * 字符串工具类
 */
public class CryptoUtil {

    /**
     * 加密请求参数，并进行编码
     */
    public static String encryptParams(Map<String, String> params, byte[] desKey) throws UnsupportedEncodingException {
        // Entries with null or empty values are removed from the caller's map itself, so they
        // never reach the JSON and the caller's map is changed.
        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
        Map.Entry<String, String> entry;
        while (iter.hasNext()) {
            entry = iter.next();
            if (entry != null && TextUtils.isEmpty(entry.getValue())) {
                iter.remove();
            }
        }
        JSONObject json = new JSONObject(params);
        String content = json.toString();
        // If encryption fails, encrypt3DES returns null and bytesToString passes the null on as
        // the result.
        byte[] result = encrypt3DES(content.getBytes("UTF-8"),
                padKey(desKey));
        return bytesToString(result);
    }

    /**
     * 将json对象组装成字符串
     */
    public static String buildQueryFromJson(JSONObject params, String encoding,
                                            boolean ignoreEmpty) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        Iterator<String> it = params.keys();
        while (it.hasNext()) {
            String key = it.next();
            // optString turns each value into its string form, so a nested object or array is
            // signed as its JSON text.
            map.put(key, params.optString(key));
        }
        return buildQuery(map, encoding, ignoreEmpty);
    }

    /**
     * Writes key=value pairs joined by & in ascending key order; for example {b=2, a=1, c=""} with
     * ignoreEmpty gives "a=1&b=2". Keys are never encoded, and values are encoded only when
     * encoding is non-null.
     */
    public static String buildQuery(Map<String, String> params, String encoding,
                                    boolean ignoreEmpty) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        // 按键排序
        TreeMap<String, String> sorted;
        if (params instanceof TreeMap) {
            // A TreeMap is used as it is, so its own comparator sets the order.
            sorted = (TreeMap<String, String>) params;
        } else {
            sorted = new TreeMap<>();
            sorted.putAll(params);
        }

        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            String key = entry.getKey();
            if (ignoreEmpty && TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            query.append(key).append("=");
            String value = entry.getValue();
            if (encoding != null) {
                value = URLEncoder.encode(value, encoding);
            }
            query.append(value).append("&");
        }
        // Drops the trailing &; an empty or fully skipped map gives "".
        if (query.length() > 0) {
            query.deleteCharAt(query.length() - 1);
        }
        return query.toString();
    }

    /**
     * 补全24位密钥
     */
    public static byte[] padKey(byte[] key) {
        // A 16-byte key becomes 24 bytes by repeating its first 8 bytes at the end; other short
        // keys get bytes from EMPTY_BYTES after them, and any bytes left stay zero. A key longer
        // than 24 bytes makes arraycopy throw.
        if (key.length != 24) {
            byte[] _key = new byte[24];
            System.arraycopy(key, 0, _key, 0, key.length);
            if (key.length == 16) {
                System.arraycopy(key, 0, _key, key.length, 8);
            } else {
                System.arraycopy(ApiTask.EMPTY_BYTES, 0, _key, key.length, Math.min(ApiTask.EMPTY_BYTES.length, 24 - key.length));
            }
            key = _key;
        }
        return key;
    }

    /**
     * 3DES解密
     */
    public static byte[] decrypt3DES(byte[] txt, byte[] desKey) {
        byte[] result;
        try {
            Key key = createDesKey(desKey);
            // ECB with PKCS5 padding uses no IV, so decrypting needs only the key.
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            result = cipher.doFinal(txt);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any failure this returns an empty array, not null.
        return new byte[0];
    }

    /**
     * 将字节编码为字符串
     */
    public static String bytesToString(byte[] data) {
        if (data == null) {
            return null;
        }
        String str = null;
        try {
            // Standard Base64 alphabet with + and / and = padding, no line breaks.
            byte[] bytes = Base64.getEncoder().encode(data);
            str = new String(bytes);
        } catch (Exception e) {
            // ignore
        }
        return str;
    }

    /**
     * 3DES加密
     */
    public static byte[] encrypt3DES(byte[] data, byte[] key) {
        byte[] result = null;
        try {
            Key deskey = createDesKey(key);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null when any step fails.
        return result;
    }

    /**
     * 创建DES加密密钥
     */
    public static Key createDesKey(byte[] password) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException {
        // DESedeKeySpec needs at least 24 bytes and uses the first 24; a shorter array throws
        // InvalidKeyException.
        DESedeKeySpec dks = new DESedeKeySpec(password);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        return keyFactory.generateSecret(dks);
    }

    /**
     * 摘要：输出小写十六进制
     */
    public static String digestHex(byte[] data) {
        String encryptResult;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            messageDigest.reset();
            messageDigest.update(data);
            byte[] resultByte = messageDigest.digest();
            StringBuffer sb = new StringBuffer(32);
            // Each byte becomes exactly two lowercase hex digits: 0x0a gives "0a", 0xff gives
            // "ff".
            for (int i = 0; i < resultByte.length; i++) {
                int v = resultByte[i] & 0xff;
                if (v < 16) {
                    sb.append('0');
                }
                sb.append(Integer.toString(v, 16).toLowerCase());// 使用十六进制来进行输出

            }
            encryptResult = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If the digest cannot be created, the input bytes themselves are returned as a string
            // instead of a hex digest.
            encryptResult = new String(data);
        }
        return encryptResult;
    }
}

/*
 * Helpers that hash a string or bytes with the algorithm name returned by HexUtils.lookup and
 * render the result as hex through HexUtils. The wrapping variants differ only in how they fail:
 * md5BytesSafe and digest report through ErrorReporter, md5BytesQuiet only prints. They return an
 * empty array or null instead of throwing, while md5Digest lets its checked exceptions escape.
 */
package app.net;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {

    public static String md5Upper(String str) {
        return HexUtils.encodeHexUpper(md5BytesQuiet(str));
    }

    public static String md5String(String text) {
        // Null text yields null here before any hashing is attempted.
        if (text == null) return null;
        return HexUtils.encodeHex(md5BytesSafe(text));
    }

    public static String digestHex(byte[] data) {
        return HexUtils.encodeHex(digest(data, HexUtils.lookup("ETUQ1")));
    }

    // 出错时上报异常并返回空数组
    public static byte[] md5BytesSafe(String str) {
        try {
            return md5Digest(str);
        } catch (Throwable e) {
            ErrorReporter.report(e, "MD5", "gmb");
            return new byte[0];
        }
    }

    // 出错时只打印堆栈并返回空数组
    public static byte[] md5BytesQuiet(String str) {
        try {
            return md5Digest(str);
        } catch (Throwable e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    public static byte[] digest(byte[] data, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(data);
            return md.digest();
        } catch (Throwable e) {
            ErrorReporter.report(e, "MD5", "gmb");
            // Failure returns null, not an empty array, so digestHex passes null to the hex
            // encoder.
            return null;
        }
    }

    public static byte[] md5Digest(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Null input returns null rather than throwing, so the Safe and Quiet wrappers also return
        // null, not an empty array, for null.
        if (str == null) return null;
        MessageDigest md = MessageDigest.getInstance(HexUtils.lookup("ETUQ1"));
        md.update(HexUtils.toBytes(str));
        return md.digest();
    }

}

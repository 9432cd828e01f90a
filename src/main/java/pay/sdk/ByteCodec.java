package pay.sdk;

import java.util.Base64;

/**
 * Base64 编解码
 */
public class ByteCodec {

    public static byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] decode(byte[] data) {
        return Base64.getDecoder().decode(data);
    }
}

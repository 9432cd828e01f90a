/*
 * A disk cache for strings and PNG bitmaps, where each entry has its own expiry. The MD5 hex of
 * each key names a file in pay_sdk_cache, which holds an 8-byte expiry time followed by the
 * payload. Reads return the payload, or null when the file is missing, expired (it is then
 * deleted) or unreadable. One static lock orders all reads and writes.
 */
package pay.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 磁盘缓存：每个键一个文件，放在应用缓存目录下；文件开头是到期时间（毫秒），过期即删除
 */
public class CacheManager {

    /**
     * Static, so every instance returned by get() shares it.
     */
    private static final Object LOCK = new Object();

    private final File dir;

    private CacheManager(File dir) {
        this.dir = dir;
    }

    public static CacheManager get(Context context) {
        return new CacheManager(new File(context.getCacheDir(), "pay_sdk_cache"));
    }

    public String getString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * @param saveTime 有效期（秒）
     */
    public void putString(String key, String value, int saveTime) {
        write(key, value.getBytes(StandardCharsets.UTF_8), saveTime);
    }

    public Bitmap getBitmap(String key) {
        byte[] data = read(key);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * @param saveTime 有效期（秒）
     */
    public void putBitmap(String key, Bitmap bitmap, int saveTime) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        write(key, out.toByteArray(), saveTime);
    }

    private File file(String key) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        // Padded to 32 hex digits, so a digest with leading zero bytes still gives a fixed-length
        // name; signum 1 keeps the value positive.
        return new File(dir, String.format("%032x", new BigInteger(1, md5)));
    }

    private void write(String key, byte[] data, int saveTime) {
        synchronized (LOCK) {
            try {
                dir.mkdirs();
                DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)));
                try {
                    // The expiry is absolute milliseconds; multiplying by a long avoids int
                    // overflow, e.g. a saveTime of 3600 stores now plus 3,600,000.
                    out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
                    out.write(data);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                // Failures are only logged, so the caller cannot tell that nothing was stored.
                e.printStackTrace();
            }
        }
    }

    private byte[] read(String key) {
        synchronized (LOCK) {
            try {
                File file = file(key);
                if (!file.exists()) {
                    return null;
                }
                long expires;
                // The payload is the file's length minus the 8-byte expiry header.
                byte[] data = new byte[(int) file.length() - 8];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    expires = in.readLong();
                    in.readFully(data);
                } finally {
                    in.close();
                }
                // Expired files stay on disk until their key is read again or rewritten.
                if (expires < System.currentTimeMillis()) {
                    file.delete();
                    return null;
                }
                return data;
            } catch (Exception e) {
                // Any failure reads as a miss and leaves the file in place; for example, a file
                // shorter than 8 bytes gives a negative array size.
                e.printStackTrace();
                return null;
            }
        }
    }
}

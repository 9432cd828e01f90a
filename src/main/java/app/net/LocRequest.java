/*
 * Mutable description of a request whose type is always "loc". Setters store the URL, path, two
 * header maps, body, signature and the compressed and encrypted flags, and the overridden
 * RequestBase getters hand them back unchanged. The prefixed body is built separately from a byte
 * array, with the prefix produced by RequestBase.encodePrefix placed before the data.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public final class LocRequest extends RequestBase {
    public byte[] body = null;
    public boolean compressed = false;
    public boolean encrypted = false;
    public Map<String, String> extraHeaders = null;
    public Map<String, String> headers = null;
    public String path = "";
    public byte[] prefixedBody = null;
    public String signature = null;
    public String tag = "";
    public String url = "";

    public LocRequest(Context context, Session session) {
        super(context, session);
    }

    /**
     * A null or empty tag becomes "" here, so getTag never returns null, unlike the other string
     * getters.
     */
    public final void setTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            this.tag = tag;
        } else {
            this.tag = "";
        }
    }

    @Override
    public final String getTag() {
        return this.tag;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    @Override
    public final String getUrl() {
        return this.url;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    @Override
    public final String getPath() {
        return this.path;
    }

    /**
     * Keeps the caller's map itself, so later changes to that map show through getHeaders.
     */
    public final void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    public final void setExtraHeaders(Map<String, String> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    @Override
    public final Map<String, String> getExtraHeaders() {
        return this.extraHeaders;
    }

    public final void setBody(byte[] body) {
        this.body = body;
    }

    @Override
    public final byte[] getBody() {
        return this.body;
    }

    /**
     * Stays null until setPrefixedBody has run successfully.
     */
    @Override
    public final byte[] getPrefixedBody() {
        return this.prefixedBody;
    }

    //prefixedBody = 前缀+数据
    public final void setPrefixedBody(byte[] data) {
        // For null data nothing is written, so prefixedBody becomes a zero-length array rather
        // than null. If encodePrefix or a write throws, the trace is printed and the assignment is
        // skipped, so prefixedBody keeps its previous value.
        ByteArrayOutputStream byteStream = null;
        try {
            byteStream = new ByteArrayOutputStream();
            if (data != null) {
                byteStream.write(RequestBase.encodePrefix(data));
                byteStream.write(data);
            }
            prefixedBody = byteStream.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (byteStream != null) {
                try {
                    byteStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final boolean isCompressed() {
        return this.compressed;
    }

    public final void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    @Override
    public final String getSignature() {
        return this.signature;
    }

    public final void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public final boolean isEncrypted() {
        return this.encrypted;
    }

    public final void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public final String getType() {
        // Fixed for every instance and not settable, unlike tag, URL and path.
        return "loc";
    }
}

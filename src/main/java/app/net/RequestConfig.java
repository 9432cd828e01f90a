/*
 * Plain holder of per-request settings with no defaults beyond Java's zero and null.
 */
package app.net;

public final class RequestConfig {
    public Parser parser;
    public int priority;
    public int retries;
    public long timeout;
    public String host;
    public Interceptor interceptor;
    public String tag;
    public Listener listener;
    public String name;
}

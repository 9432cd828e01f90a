/*
 * Contract for items exposing a timestamp and a size.
 */
package app.net;

public interface Stamped {
    long getTimestamp();
    int getSize();
}

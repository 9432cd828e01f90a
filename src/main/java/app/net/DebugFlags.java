/*
 * Global mutable switches: logging starts enabled, test mode starts disabled.
 */
package app.net;

public final class DebugFlags {
    public static boolean logEnabled = true;

    public static boolean testMode;
}

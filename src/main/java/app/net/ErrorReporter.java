/*
 * Holds one shared reporter in a static field so that callers can report errors without holding a
 * reference to it.
 */
package app.net;

public class ErrorReporter {
    public static ErrorReporter instance;
    public Thread.UncaughtExceptionHandler defaultHandler;
    public boolean enabled = true;

    public void init() {
        throw null;
    }

    public void reportError(Throwable e, int level, String category, String payload) {
        throw null;
    }

    public void onStart(Session session, String category, String payload) {
        throw null;
    }

    public void onResult(Session session, boolean success) {
        throw null;
    }

    public static void report(Throwable e, String category, String payload) {
        // The static field is read once into a local, so the null check and the call use the same
        // reference; with no reporter installed the error is silently dropped, and the level
        // passed is always 1.
        ErrorReporter instance = ErrorReporter.instance;
        if (instance != null) {
            instance.reportError(e, 1, category, payload);
        }
    }
}

package app.ids;

/**
 * Compile-time constant, so callers inline it; changing it means recompiling them.
 */
public final class StringIds {

    /**
     * The string identifier
     */
    public static final int stringId = 2131821084;

}

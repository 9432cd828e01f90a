package app.ids;

/**
 * Compile-time constant, so callers inline it; changing it means recompiling them.
 */
public final class LayoutIds {

    /**
     * The view layout identifier
     */
    public static final int layoutId = 2130903040;

}

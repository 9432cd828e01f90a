package loading

/**
 * The busy indicator of a loading popup.
 */
enum class LoadingStyle {
    /** The platform's spinning progress indicator. */
    DEFAULT
}

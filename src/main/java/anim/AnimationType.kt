package anim

/**
 * How a popup enters and leaves the screen.
 */
enum class AnimationType {
    /** Appears and disappears at once. */
    NoAnimation
}

package util.random

internal class PerThreadRandom() : AbstractRandom() {
    private val perThreadRandom = PerThreadRandomStore()

    /**
     * The random number generator implementation to which all operations of this class are delegated.
     */
    override val random: java.util.Random
        get() = perThreadRandom.get()

    /**
     * Each thread lazily gets its own java.util.Random, so threads never share one generator's
     * state.
     */
    private class PerThreadRandomStore: ThreadLocal<java.util.Random>() {
        override fun initialValue(): java.util.Random = java.util.Random()
    }

}

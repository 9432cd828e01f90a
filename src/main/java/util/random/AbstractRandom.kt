package util.random

/**
 * An abstract implementation of [RandomBase] that delegates to a [java.util.Random].
 */
internal abstract class AbstractRandom() : RandomBase() {

    /**
     * The random number generator implementation to which all operations of this class are delegated.
     */
    abstract val random: java.util.Random


    /**
     * Subclasses choose the backing generator; this class only forwards calls to it.
     */
    public override fun nextInt(): Int = random.nextInt()

}

/*
 * Declares a single-method random source whose companion Default forwards nextInt to the instance
 * from ha.b_2.a.b(). Default serializes as a holder that resolves back to Default.
 */
package util.random

import java.io.Serializable

@SinceKotlin("1.3")
public abstract class RandomBase {
    public companion object Default : RandomBase(), Serializable {
        private object DefaultRandomHolder : Serializable {
            private const val serialVersionUID: Long = 0L

            private fun readResolve(): Any = Default
        }

        private fun writeReplace(): Any = DefaultRandomHolder

        public override fun nextInt(): Int = platformImpl.nextInt()

        private val platformImpl: RandomBase = ha.b_2.a.b()
    }
    public abstract fun nextInt(): Int
}

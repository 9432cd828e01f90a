package callback

import android.content.Context

/**
 * A progress strip of a sampling task, redrawn for the task's current step.
 */
interface SamplingStatus {
    /**
     * The context is passed on every call, so implementations need not keep one.
     */
    fun updateStatus(context: Context, singleSamplingStep: Int)
}

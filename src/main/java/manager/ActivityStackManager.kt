package manager

import android.app.Activity

/**
 * The live activities, in the order they were created. BaseAct adds each activity in onCreate
 * and removes it in onDestroy.
 */
class ActivityStackManager private constructor() {

    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Finishes every live activity whose class is one of [classes]; each leaves the stack through
     * its own onDestroy.
     */
    fun finishActivities(classes: List<Class<*>>) {
        // filter copies the list first, so activities leaving during finish don't disturb the
        // loop. Only exact classes match, not subclasses.
        activities.filter { it.javaClass in classes }.forEach { it.finish() }
    }

    companion object {
        private val stack = ActivityStackManager()

        @JvmStatic
        fun getInstance(): ActivityStackManager = stack
    }
}

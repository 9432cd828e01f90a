package testsupport

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.shadows.ShadowToast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Drives screens the way a user does: launches an activity, follows the activity it starts,
 * taps views, and waits for the app's background work (the backend stand-in answers on other
 * threads, results come back through the main looper).
 */
object Screens {

    private val opened = mutableListOf<ActivityController<*>>()

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val controller: ActivityController<T> =
            if (intent == null) Robolectric.buildActivity(type) else Robolectric.buildActivity(type, intent)
        return track(controller.setup()).get()
    }

    /** Keeps [controller]'s screen, so [closeAll] closes it when the test is over. */
    fun <C : ActivityController<*>> track(controller: C): C {
        opened += controller
        return controller
    }

    /**
     * Destroys the screens the test opened, as leaving the app does, while its application is still
     * set up (each test class calls it @After): their timers, polling, bus subscriptions and late
     * answers stop, and no window of theirs is left to lay out while the next test is set up.
     */
    fun closeAll() {
        opened.asReversed().forEach { c ->
            try {
                if (!c.get().isDestroyed) c.pause().stop().destroy()
            } catch (e: RuntimeException) {
                // a screen that fails to close doesn't keep the others open
            }
        }
        opened.clear()
    }

    /** The next activity [from] started, launched for real. */
    fun follow(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
            ?: throw AssertionError("${from.javaClass.simpleName} started no activity")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return launch(type, intent)
    }

    /** Lets the main looper and the app's background calls run until nothing is left or [ms] passed. */
    fun settle(ms: Long = 3000) {
        val end = System.currentTimeMillis() + ms
        val looper = shadowOf(Looper.getMainLooper())
        calm = 0
        do {
            looper.idle()
            Thread.sleep(20)
            looper.idleFor(Duration.ofMillis(20))
        } while (System.currentTimeMillis() < end && !quiet())
        looper.idle()
    }

    private var calm = 0
    private fun quiet(): Boolean {
        val looper = shadowOf(Looper.getMainLooper())
        calm = if (looper.isIdle && backgroundIdle()) calm + 1 else 0
        return calm >= 10
    }

    private fun backgroundIdle(): Boolean = Thread.getAllStackTraces().keys.none {
        it.name.startsWith("DefaultDispatcher") && it.state == Thread.State.RUNNABLE
    }

    /** Waits until [check] holds, running the main looper meanwhile. */
    fun until(ms: Long = 5000, check: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        val looper = shadowOf(Looper.getMainLooper())
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not reached in $ms ms")
            looper.idle()
            Thread.sleep(20)
            looper.idleFor(Duration.ofMillis(20))
        }
    }

    /** Taps [view] half a second on, as a user does: the app's click debounce drops quicker taps. */
    fun click(view: View) {
        check(view.isShown) { "view ${view.resources.getResourceEntryName(view.id)} is not shown" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The dialog fragment shown under [tag], with its views. */
    fun dialog(activity: FragmentActivity, tag: String): DialogFragment {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
            ?: throw AssertionError("no dialog $tag")
    }

    /**
     * The text of the latest toast. utilcode's ToastUtils shows an android.widget.Toast with its
     * own view, so the text is read from that view's message.
     */
    fun toast(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        val toast = ShadowToast.getLatestToast() ?: return null
        return toast.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
            ?: ShadowToast.getTextOfLatestToast()
    }

    /** Every text a user can see in [root], in layout order. */
    fun texts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }
}

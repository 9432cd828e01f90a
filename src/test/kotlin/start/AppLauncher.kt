package start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.Screens
import testsupport.TestBackend
import java.io.File

/**
 * The start command (README): runs the app as Android would, under Robolectric. The application
 * (MyApplication) is created from the manifest, then the manifest's launcher activity starts,
 * with the backend stand-in running and the app's base URL pointed at it. When the agreement
 * dialog shows (a fresh install), it agrees. It prints the visible texts of the screen it reaches
 * and writes a screenshot to target/start/screen.png. It is a host, not a test: it checks nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun launch() {
        val server = TestBackend.server
        println("backend stand-in: ${server.baseUrl()}")
        val context = RuntimeEnvironment.getApplication()
        // The launcher activity is taken as the manifest declares it, not as a fixed class.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() creates, starts, resumes and shows the activity, as a real launch does.
        val start = Robolectric.buildActivity(type, launch).setup().get()

        // Only a FragmentActivity can hold the agreement dialog; any other start activity skips
        // the agreement step.
        val agreement = (start as? FragmentActivity)?.supportFragmentManager?.findFragmentByTag("UserProDialog")
        if (agreement != null) {
            println("agreement dialog: " + Screens.texts(agreement.requireView()).joinToString(" | "))
            agreement.requireView().findViewById<TextView>(com.valbenor.app.project.R.id.tv_confirm).performClick()
        }
        // This allows up to 10_000 for the start activity to move on to its next screen.
        Screens.until(10_000) { shadowOf(start).peekNextStartedActivity() != null }
        val screen = Screens.follow(start)
        Screens.settle()

        val decor = screen.window.decorView
        println("screen: ${screen.javaClass.name}")
        println("visible texts: " + Screens.texts(decor).joinToString(" | "))
        // The NATIVE graphics mode on the class is what makes drawing produce real pixels.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File("target/start/screen.png")
        // The folder is created on the first run.
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
    }
}

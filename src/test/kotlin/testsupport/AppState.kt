package testsupport

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import org.robolectric.RuntimeEnvironment

/**
 * A fresh install for each test. Robolectric gives every test a new application, but utilcode
 * keeps its preference objects in static fields that outlive it, so they are emptied here.
 */
object AppState {

    fun freshInstall() {
        TestBackend.server
        // utilcode binds to the application its UtilsFileProvider is created in; Robolectric
        // creates no provider, so utilcode would stay bound to the first test's application (and
        // see none of this test's activities): bind it to this one, as the provider does.
        Utils.init(RuntimeEnvironment.getApplication())
        SPUtils.getInstance().clear(true)
        SPUtils.getInstance("userSP").clear(true)
    }
}

package testsupport

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import org.robolectric.RuntimeEnvironment

/**
 * A fresh install for each test. Robolectric gives every test a new application, but utilcode
 * keeps that application and its preference objects in static fields that outlive it: it is
 * pointed at the new application and the preferences are emptied here.
 */
object AppState {

    fun freshInstall() {
        TestBackend.server
        Utils.init(RuntimeEnvironment.getApplication())
        SPUtils.getInstance().clear(true)
        SPUtils.getInstance("userSP").clear(true)
    }
}

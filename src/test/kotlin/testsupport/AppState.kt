package testsupport

import com.blankj.utilcode.util.SPUtils

/**
 * A fresh install for each test. Robolectric gives every test a new application, but utilcode
 * keeps its preference objects in static fields that outlive it, so they are emptied here.
 */
object AppState {

    fun freshInstall() {
        TestBackend.server
        SPUtils.getInstance().clear(true)
        SPUtils.getInstance("userSP").clear(true)
    }
}

/*
 * Checks that a passed face check during real-name verification reaches the verification SDK's bus
 * as a BridgeEvent carrying its code and reason. A subscriber is registered after the fresh
 * install and unregistered after each test, and it collects every BridgeEvent it receives. The
 * test fills in the CertificationActivity form, arranges for the next verification to succeed,
 * submits, and expects exactly one event.
 */
package com.valbenor.app.project.misc

import android.widget.EditText
import com.alipay.mobile.android.verify.bridge.BusProvider
import com.alipay.mobile.android.verify.bridge.protocol.BridgeEvent
import com.alipay.mobile.android.verify.sdk.ServiceFactory
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.user.CertificationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.AppState
import testsupport.Screens
import testsupport.Session

/**
 * The face-verification bridge (ZimResultCallback, ZimResultRunnable) as real-name
 * verification starts it: the verification stand-in's face step reports to ZimResultCallback,
 * and ZimResultRunnable posts the filled BridgeEvent on the SDK's bus.
 */
@RunWith(RobolectricTestRunner::class)
class FaceVerificationBridgeTest {

    private val posted = mutableListOf<BridgeEvent>()
    /**
     * Events of any other type on the bus are ignored, so posted holds only BridgeEvents.
     */
    private val listener = BusProvider.Subscriber { if (it is BridgeEvent) posted += it }

    @Before
    fun freshInstall() {
        AppState.freshInstall()
        // Registering after the fresh install means only events from this test's run are
        // collected.
        BusProvider.getInstance().register(listener)
    }

    @After
    fun closeScreens() = Screens.closeAll()

    /**
     * Unregistering keeps this listener from collecting events posted during later tests.
     */
    @After
    fun stopListening() = BusProvider.getInstance().unregister(listener)

    @Test
    fun aPassedFaceCheckIsPostedWithItsCodeAndReason() {
        Session.logIn("13914000301")
        val screen = Screens.launch(CertificationActivity::class.java,
            CertificationActivity.createIntent(RuntimeEnvironment.getApplication()))
        screen.findViewById<EditText>(R.id.etName).setText("张三")
        screen.findViewById<EditText>(R.id.etIdNumber).setText("11010519491231002X")
        screen.findViewById<EditText>(R.id.etPhone).setText("13914000301")
        // The success is arranged before the submit tap, since the submit is what starts the
        // verification.
        ServiceFactory.succeedNextVerification()

        Screens.click(screen.findViewById(R.id.btnSubmit))
        Screens.until { posted.isNotEmpty() }

        // single() fails if the bridge posted more than one event for one check.
        val event = posted.single()
        assertEquals(1000, event.data["code"])
        assertEquals("face check passed", event.data["reason"])
    }
}

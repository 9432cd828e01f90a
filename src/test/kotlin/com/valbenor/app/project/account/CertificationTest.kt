/*
 * Exercises the real-name check on CertificationActivity, opened from the user info screen, with
 * the verification SDK's ServiceFactory and the test backend deciding the outcome. fillIn types
 * the name, ID number and phone, then submits. Each sent submission leaves a certify id on the
 * backend, which lastCertifyId reads to know the request arrived. After backTo returns the user to
 * the screen, the server's answer decides between the failure toast and finishing with success.
 */
package com.valbenor.app.project.account

import api.ApiRepository
import com.alipay.mobile.android.verify.sdk.ServiceFactory
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.user.CertificationActivity
import com.valbenor.app.project.activity.user.UserInfoActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import testsupport.AccountSteps
import testsupport.AppState
import testsupport.Screens
import testsupport.Session
import testsupport.TestBackend

/** The real-name check through the face verification. */
@RunWith(RobolectricTestRunner::class)
class CertificationTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    private val backend = TestBackend.server

    private fun fillIn(screen: CertificationActivity, name: String, idNumber: String, phone: String) {
        AccountSteps.type(screen, R.id.etName, name)
        AccountSteps.type(screen, R.id.etIdNumber, idNumber)
        AccountSteps.type(screen, R.id.etPhone, phone)
        Screens.click(screen.findViewById(R.id.btnSubmit))
    }

    @Test
    fun theCheckFailsUntilTheFaceVerificationPassesThenTheNameIsReal() {
        val phone = "13909000301"
        Session.logIn(phone)
        val info = AccountSteps.start(UserInfoActivity::class.java, UserInfoActivity.newIntent(RuntimeEnvironment.getApplication()))
        // Waits for the not-yet-certified label before tapping, so the screen has loaded the
        // user's state.
        Screens.until { AccountSteps.text(info.get(), R.id.tvCertification) == "开始认证" }
        Screens.click(info.get().findViewById(R.id.rlCertification))
        @Suppress("UNCHECKED_CAST")
        val check = AccountSteps.follow(info.get()) as ActivityController<CertificationActivity>

        // the face verification is not done: back on the screen, the server's answer is shown
        fillIn(check.get(), "张三", "11010519491231002X", phone)
        // The id appearing on the backend shows the submission arrived before the user comes back.
        Screens.until { backend.lastCertifyId(phone) != null }
        AccountSteps.backTo(check)
        // The failure answer is given a longer timeout, 8000, than the default wait.
        Screens.until(8000) { Screens.toast() == "认证未通过" }
        // A failed check keeps the screen open for another try.
        assertFalse(check.get().isFinishing)

        // a second try, whose face verification passes
        val firstTry = backend.lastCertifyId(phone)
        // This makes the next face verification pass. The backend must still be told separately to
        // pass the matching certify id.
        ServiceFactory.succeedNextVerification()
        Screens.click(check.get().findViewById(R.id.btnSubmit))
        Screens.until { backend.lastCertifyId(phone) != firstTry }
        backend.passCertify(backend.lastCertifyId(phone))
        AccountSteps.backTo(check)
        Screens.until(8000) { check.get().isFinishing }
        assertEquals("实名认证成功", Screens.toast())

        AccountSteps.backTo(info)
        Screens.until { AccountSteps.text(info.get(), R.id.tvCertification) == "已实名" }
        assertEquals("张三", AccountSteps.text(info.get(), R.id.tvRealName))
        val held = runBlocking { ApiRepository.getUserInfo().getDataOrThrow() }
        // The server marks the user as real with the string "1".
        assertEquals("1", held.isReal)
    }

    @Test
    fun aBadPhoneOrIdNumberIsRefusedBeforeAskingTheServer() {
        val phone = "13909000302"
        Session.logIn(phone)
        val check = Screens.launch(CertificationActivity::class.java, CertificationActivity.createIntent(RuntimeEnvironment.getApplication()))

        // The ten-digit phone is refused with the invalid-phone toast, even though the ID number
        // here is a valid one.
        fillIn(check, "张三", "11010519491231002X", "1390900030")
        assertEquals("请输入合法的手机号码", Screens.toast())
        Thread.sleep(600) // a second tap on the same button within 500 ms is ignored
        // The phone is now valid, and the ID number differs from the earlier one only in its last
        // character, which makes it invalid.
        fillIn(check, "张三", "110105194912310021", phone)
        assertEquals("请输入合法的身份证号码", Screens.toast())

        Screens.settle()
        // No certify id exists, so neither refused attempt reached the server.
        assertNull(backend.lastCertifyId(phone))
    }
}

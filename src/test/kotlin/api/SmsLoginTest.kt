package api

import android.app.Application
import app.ui.UserTokenStore
import com.valbenor.app.project.bean.request.GetSmsCodeRequest
import com.valbenor.app.project.bean.request.LoginByCodeRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.TestBackend

/**
 * Log-in by SMS code through the app's own ApiRepository, against the backend stand-in: the token
 * it gives, stored as the app stores it, reads the user; without a token the read is refused as
 * an expired log-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SmsLoginTest {

    private val backend = TestBackend.server

    @Test
    fun smsCodeLogsInAndTheTokenReadsTheUser() = runBlocking {
        val phone = "13800001234"
        ApiRepository.getLoginSmsCode(GetSmsCodeRequest(phone))
        val code = backend.lastSmsCode(phone)

        val login = ApiRepository.login(LoginByCodeRequest("1", phone, code)).getDataOrThrow()
        // Stored before the user read, which sends the stored token.
        UserTokenStore.setUserToken(login.mobileToken!!)
        val user = ApiRepository.getUserInfo().getDataOrThrow()

        assertEquals("0", login.needBind)
        assertEquals(phone, user.phone)
        assertEquals(login.userInfo!!.userId, user.userId)
    }

    @Test
    fun withoutATokenTheUserReadIsRefusedAsExpired() {
        // Replaces any token an earlier test stored.
        UserTokenStore.setUserToken("")
        val refused = assertThrows(RuntimeException::class.java) {
            // runBlocking sits inside the lambda so the failure reaches assertThrows instead of
            // escaping the test.
            runBlocking { ApiRepository.getUserInfo() }
        }
        // This is the same message the converter gives for code 305, whatever the server's msg.
        assertEquals("登录过期了，请重新登录", refused.message)
    }
}

package testsupport

import api.ApiRepository
import app.integration.UserManager
import app.ui.UserTokenStore
import com.blankj.utilcode.util.GsonUtils
import com.valbenor.app.project.bean.request.GetSmsCodeRequest
import com.valbenor.app.project.bean.request.LoginByCodeRequest
import com.valbenor.app.project.bean.response.UserInfoResponse
import kotlinx.coroutines.runBlocking

/**
 * A user logged in by SMS code, for the tests that start logged in: the same requests and the
 * same storing as InputVerificationCodeActivity after a right code (the log-in screens themselves
 * are driven by the log-in tests).
 */
object Session {

    fun logIn(phone: String): UserInfoResponse = runBlocking {
        // Asking for a code makes the test backend record one for the phone, which lastSmsCode
        // then reads.
        ApiRepository.getLoginSmsCode(GetSmsCodeRequest(phone))
        val code = TestBackend.server.lastSmsCode(phone)
        // "1" is the login type the app sends with an SMS code.
        val data = ApiRepository.login(LoginByCodeRequest("1", phone, code)).getDataOrThrow()
        // A null result from toJson is stored as an empty string.
        UserManager.saveUserInfo(GsonUtils.toJson(data.userInfo) ?: "")
        // The login answer must carry mobileToken, else this throws NullPointerException.
        UserTokenStore.setUserToken(data.mobileToken!!)
        data
    }
}

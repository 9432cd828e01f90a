package app.integration

import android.app.Activity
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import api.ApiRepository
import app.gson.GsonHolder
import app.ui.UserTokenStore
import com.blankj.utilcode.util.SPUtils
import com.valbenor.app.project.activity.login_register.LoginActivity
import com.valbenor.app.project.bean.response.UserInfo
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The logged-in user: the token lives in [UserTokenStore], the user itself is kept as JSON in the
 * same shared preferences. A user counts as logged in while a token is stored.
 */
object UserManager {

    private const val SP_KEY_USER_INFO = "sp_key_user_info"

    // Not tied to any screen, so a refresh started just before a screen closes still saves.
    private val scope = MainScope()

    /**
     * The field is lazy, so storage is read on the first observe or publish. After that, publish
     * keeps it in step.
     */
    private val userInfoData: MutableLiveData<UserInfo?> by lazy { MutableLiveData(getUserInfo()) }

    private fun sp() = SPUtils.getInstance("userSP")

    fun getUserInfo(): UserInfo? {
        val json = sp().getString(SP_KEY_USER_INFO)
        if (json.isNullOrEmpty()) return null
        return GsonHolder.gson.fromJson(json, UserInfo::class.java)
    }

    fun isLoggedIn(): Boolean {
        // Login rests on the token alone. A stored user without a token counts as logged out.
        return UserTokenStore.getUserToken().isNotEmpty()
    }

    /**
     * Runs [action] at once when logged in; otherwise opens the login screen and drops the action.
     */
    inline fun checkLogin(activity: Activity, action: () -> Unit) {
        if (isLoggedIn()) {
            action()
        } else {
            // The action is dropped, so after logging in the caller has to run it again.
            activity.startActivity(LoginActivity.buildIntent(activity))
        }
    }

    fun saveUser(userInfo: UserInfo, mobileToken: String) {
        // The token is stored first, so observers notified by the save already see isLoggedIn as
        // true.
        UserTokenStore.setUserToken(mobileToken)
        saveUserInfo(GsonHolder.gson.toJson(userInfo))
    }

    fun saveUserInfo(json: String) {
        sp().put(SP_KEY_USER_INFO, json)
        // This publishes what was read back from storage, so observers see exactly the saved form.
        publish(getUserInfo())
    }

    /**
     * Forgets the user and the token, so [isLoggedIn] turns false.
     */
    fun clear() {
        sp().remove(SP_KEY_USER_INFO)
        // isLoggedIn treats an empty token as logged out.
        UserTokenStore.setUserToken("")
        publish(null)
    }

    /**
     * Fetches the user from the server and stores it, then runs [onDone] unless [activity] has
     * been destroyed meanwhile. A failed request stores nothing and does not run [onDone].
     */
    fun refreshUserInfo(activity: AppCompatActivity, onDone: () -> Unit) {
        scope.launch {
            val userInfo = try {
                ApiRepository.getUserInfo().data
            } catch (e: Exception) {
                return@launch
            }
            // A successful answer without data keeps the stored user but still runs onDone.
            if (userInfo != null) {
                saveUserInfo(GsonHolder.gson.toJson(userInfo))
            }
            if (activity.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                onDone()
            }
        }
    }

    /**
     * [observer] gets the stored user now and again after every save or clear, while [owner] is
     * active.
     */
    fun observeUserInfo(owner: LifecycleOwner, observer: (UserInfo?) -> Unit) {
        userInfoData.observe(owner, Observer { observer(it) })
    }

    private fun publish(userInfo: UserInfo?) {
        // setValue works only on the main thread. From other threads, postValue hands the value
        // over later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            userInfoData.value = userInfo
        } else {
            userInfoData.postValue(userInfo)
        }
    }
}

package testsupport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.EditText
import android.widget.TextView
import api.ApiRepository
import cn.jpush.android.api.JPushMessage
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.valbenor.app.project.bean.request.BindPhoneRequest
import com.valbenor.app.project.bean.request.GetSmsCodeRequest
import com.valbenor.app.project.bean.request.LoginByCodeRequest
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Log-in steps a user (or the WeChat app) takes: opening screens (and closing them
 * all after the test, so none stays subscribed to the app's bus), typing, tapping a link inside a
 * sentence, reading the last toast and the push alias, and WeChat handing its answer back.
 */
object LoginSteps {

    fun type(field: EditText, text: String?) {
        field.setText(text)
        // Idling runs whatever the text change posted to the main looper before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the link whose text is [label] inside [text]'s sentence. */
    fun tapLink(text: TextView, label: String) {
        val spanned = text.text as Spanned
        // This uses the first occurrence of the label. single() fails if no clickable span, or
        // more than one, covers it.
        val start = spanned.toString().indexOf(label)
        check(start >= 0) { "no \"$label\" in \"${text.text}\"" }
        spanned.getSpans(start, start + label.length, ClickableSpan::class.java).single().onClick(text)
        shadowOf(Looper.getMainLooper()).idle()
    }


    /** The push alias as JPush last reported it to the app's receiver (null: deleted). */
    fun pushAlias(): String? {
        // Only the last such broadcast counts, because each set or delete of the alias is answered
        // with one.
        val answer = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
            .lastOrNull { it.action == "cn.jpush.android.intent.RECEIVE_MESSAGE" }
            ?: throw AssertionError("the app never set or deleted a push alias")
        @Suppress("DEPRECATION")
        return (answer.getSerializableExtra("cn.jpush.android.MESSAGE") as JPushMessage).alias
    }

    /**
     * The WeChat app's part: it answers the app's request by starting the app's wxapi activity
     * ([entry]) through the SDK's own message channel, with the response's bundle and the token
     * the SDK checks. Answers the activity the answer was delivered to, started for real.
     */
    fun <T : Activity> wechatAnswers(entry: Class<T>, resp: BaseResp): T {
        val app = RuntimeEnvironment.getApplication()
        val bundle = Bundle()
        resp.toBundle(bundle)
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        val args = MMessageActV2.Args()
        args.targetPkgName = app.packageName
        args.targetClassName = entry.name
        args.bundle = bundle
        // send reports whether the SDK passed the answer on.
        check(MMessageActV2.send(app, args)) { "the SDK did not send the answer" }
        // The intent the SDK built is taken here and launched as a real activity.
        val intent: Intent = shadowOf(app).nextStartedActivity
            ?: throw AssertionError("the SDK started no activity")
        return Screens.launch(entry, intent)
    }

    /**
     * An account of the log-in type ("2" WeChat, "3" Alipay) already bound to [phone], set up with
     * the requests the bind screens send (login, SMS code, bind).
     */
    fun boundAccount(loginType: String, code: String, phone: String) = runBlocking {
        // The order is fixed: the SMS code exists on the server only after getLoginSmsCode, and
        // bind needs that code.
        ApiRepository.login(LoginByCodeRequest(loginType, "", code))
        ApiRepository.getLoginSmsCode(GetSmsCodeRequest(phone))
        val sms = TestBackend.server.lastSmsCode(phone)
        ApiRepository.bindAccount(BindPhoneRequest(loginType, phone, sms, code)).getDataOrThrow()
    }
}

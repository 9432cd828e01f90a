/*
 * Lets the user edit a nickname, check it and send it to the server, then close the screen once
 * the update succeeds. A tap on the save button checks the input and calls submitNickname, which
 * calls updateNickname. That method shows the loading indicator, builds the request and watches
 * the LiveData returned by the view model. Each result goes to handleUpdateResult, which hides the
 * loading indicator and then either refreshes the cached user info and finishes, or shows the
 * error message.
 */
package com.valbenor.app.project.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.UpdateUserInfoRequest
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import app.ui.addAfterTextChangedListener
import app.ui.setDebouncedClickListener
import app.integration.UserManager

class ModifyNickNameActivity : BaseAct() {
    /**
     * Created on first access and scoped to this activity through ViewModelProvider.
     */
    private val viewModelLazy by lazy {
        ViewModelProvider(this).get(UserInfoActivityViewModel::class.java)
    }

    val viewModel: UserInfoActivityViewModel
        get() = viewModelLazy

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, ModifyNickNameActivity::class.java)
        }

        private fun submitNickname(activity: ModifyNickNameActivity, s: String) {
            activity.updateNickname( s)
        }

        /**
         * The loading indicator is hidden before the branch, so it is cleared on both success and
         * failure.
         */
        private fun handleUpdateResult(activity: ModifyNickNameActivity, result: Result<Any?>) {
            activity.dismissLoading()
            if (result.isSuccess) {
                // The screen finishes right away and does not wait for the refresh, so nothing
                // runs when the refresh completes.
                UserManager.refreshUserInfo(activity, NoOpCallback)
                activity.finish()
            } else {
                // The exception message may be null.
                ToastUtils.showShort(result.exceptionOrNull()?.message)
            }
        }

    }

    override fun initListener() {

    }

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener{
            finish()
        }
        val tvNickName = findViewById<EditText>(R.id.etNickname)
        // The clear icon shows only while the field has text.
        tvNickName.addAfterTextChangedListener {
            if (it.isEmpty()){
                findViewById<AppCompatImageView>(R.id.ivClear).visibility = View.GONE
            }else{
                findViewById<AppCompatImageView>(R.id.ivClear).visibility = View.VISIBLE
            }
        }

        findViewById<AppCompatImageView>(R.id.ivClear).setDebouncedClickListener{
            findViewById<EditText>(R.id.etNickname).setText("")
        }

        findViewById<TextView>(R.id.tvRight).setDebouncedClickListener{
            // Spaces are trimmed and also removed from inside the text, so " ab cd " becomes
            // "abcd" (length 4) before both checks.
            val nickName = findViewById<EditText>(R.id.etNickname).text.toString().trim().replace(" ","")
            if (nickName.isEmpty()){
                ToastUtils.showShort("请输入昵称")
                return@setDebouncedClickListener
            }
            // The length counts UTF-16 chars, so an 11-char nickname is rejected and nothing is
            // sent.
            if (nickName.length > 10){
                ToastUtils.showShort("昵称太长了")
                return@setDebouncedClickListener
            }
            submitNickname(this, nickName)
        }

    }

    override fun initData(bundle: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "设定昵称"
        findViewById<TextView>(R.id.tvRight).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvRight).text = "保存"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_modify_nick_name
    }

    fun updateNickname(s: String) {
        showLoading()
        val params = UpdateUserInfoRequest(nickname = s, headUrl = "")
        // Each save tap observes a new LiveData, with this activity as the lifecycle owner.
        viewModel.updateUserInfo(params).observe(this) {
            handleUpdateResult(this, it)
        }
    }
}

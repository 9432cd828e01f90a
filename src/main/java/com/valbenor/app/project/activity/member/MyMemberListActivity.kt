/*
 * Shows the current user's team members in a list and offers a confirmation dialog for leaving the
 * membership. initData attaches the adapter and then subscribes to the view model's member list.
 * Each emitted Result either replaces the adapter's rows or shows its error message as a toast.
 */
package com.valbenor.app.project.activity.member

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.integration.PhoneUtils
import app.integration.SupportChatHelper
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.user.MyMemberListActivityViewModel
import com.valbenor.app.project.bean.response.TeamMembersResponse
import com.valbenor.base.BaseAct
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.ui.setDebouncedClickListener

class MyMemberListActivity : BaseAct() {
    /** 启动器 */
    companion object ActivityLauncher {
        /**
         * Builds the explicit intent that callers use to open this screen.
         */
        fun createIntent(context: Context) = Intent(context, MyMemberListActivity::class.java)
    }

    /**
     * Scoped to this activity through ViewModelProvider, so the same view model instance is
     * returned across configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[MyMemberListActivityViewModel::class.java]
    }

    /**
     * Each row shows the name's first character as an icon label, the full name, the masked phone
     * and a card badge.
     */
    private val memberAdapter by lazy {
        object :
            BaseQuickAdapter<TeamMembersResponse, BaseViewHolder>(R.layout.item_member_list_rcy) {
            override fun convert(holder: BaseViewHolder, item: TeamMembersResponse) {
                holder.setText(
                    R.id.tvIconName,
                    item.name?.substring(0, 1),
                ).setText(R.id.tvName, item.name)
                    .setText(R.id.tvPhone, PhoneUtils.mask(item.phone ?: ""))

                val ivCardImg = holder.getView<AppCompatImageView>(R.id.ivCard)

                // The product name is compared with localized string resources, so matching
                // depends on the current locale; a name matching none of the four leaves the
                // background untouched.
                when (item.productName) {
                    resources.getString(R.string.jinka) -> {
                        ivCardImg.setBackgroundResource(R.drawable.icon_enterorder_goldencard)
                    }

                    resources.getString(R.string.yinka) -> {
                        ivCardImg.setBackgroundResource(R.drawable.icon_enterorder_slivercard)
                    }

                    resources.getString(R.string.bojin) -> {
                        ivCardImg.setBackgroundResource(R.drawable.icon_enterorder_baijincard)
                    }

                    resources.getString(R.string.svip) -> {
                        ivCardImg.setBackgroundResource(R.drawable.icon_enterorder_svip)
                    }
                }
            }
        }
    }

    private fun handleMembersResult(result: Result<List<TeamMembersResponse>?>) {
        if (result.isSuccess) {
            // On success the whole list is replaced rather than appended to.
            memberAdapter.setList(result.getOrNull() as MutableList<TeamMembersResponse>)
        } else {
            // On failure the toast shows the exception's message, which may be null.
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_memeber_list
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvLogoutMember).setDebouncedClickListener {
            //退出会籍
            MakeSureDialogFragment().apply {
                setTitleText("退出会籍")
                setDesc("退出会籍后，您将会失去相应的权益使用权")
                // Confirming hands this activity to SupportChatHelper.loginSupportUser.
                setOnConfirm {
                    SupportChatHelper.loginSupportUser(
                        this@MyMemberListActivity
                    )
                }
            }.show(supportFragmentManager, "logoutMember")
        }
    }

    override fun initData(bundle: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "成员查看"
        // The adapter is attached before observing, so the first emitted result lands in a bound
        // list.
        findViewById<RecyclerView>(R.id.rvMembers).adapter = memberAdapter

        observeMembers()
    }

    /**
     * Observed with this activity as lifecycle owner, so results are delivered only while it is
     * active.
     */
    private fun observeMembers() = viewModel.getMemberList().observe(this) {
        handleMembersResult(it)
    }

    override fun initListener() {

    }

}

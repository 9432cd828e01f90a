/*
 * Builds the user's "mine" tab: it wires click handlers on its rows to open other screens, and on
 * each resume it fills the header and member card from the latest user info. When a user is logged
 * in, onResume refreshes the user info through UserManager and passes it to bindUserInfo.
 * bindUserInfo sets the texts, then picks a team label and card style. It then calls setCardLayout
 * or setDefaultLayout to move the menu block and show or hide the card. A view model call for
 * orders that need signing decides whether the signature record row appears.
 */
package com.valbenor.app.project.fragment

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.ViewModelProvider
import util.loadImage
import app.integration.UserManager
import app.integration.ViewUtils
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.MyAppointmentActivity
import com.valbenor.app.project.activity.appointment.MyHistoryCaseActivity
import com.valbenor.app.project.activity.appointment.MyHistoryReporterActivity
import com.valbenor.app.project.activity.member.MyMemberListActivity
import com.valbenor.app.project.activity.order.OrderListActivity
import com.valbenor.app.project.activity.setting.SettingActivity
import com.valbenor.app.project.activity.shop.MyPointsActivity
import com.valbenor.app.project.activity.user.MyMemberCardActivity
import com.valbenor.app.project.activity.user.SignatureRecordActivity
import com.valbenor.app.project.activity.user.UserInfoActivity
import com.valbenor.app.project.bean.response.UserInfo
import com.valbenor.base.BaseFgm
import com.blankj.utilcode.util.ToastUtils
import app.ui.setDebouncedClickListener

class MineFragment : BaseFgm() {

    override fun getLayoutId(): Int {
        return R.layout.fgm_mine
    }

    override fun initViews() {
    }

    override fun initListener() {
        // No login check here: the toast repeats whatever tvBalance currently shows, so before the
        // first bindUserInfo it is the layout's own text.
        requireView().findViewById<LinearLayout>(R.id.layoutBalance).setOnClickListener {
            val balance = requireView().findViewById<TextView>(R.id.tvBalance).text
            ToastUtils.showShort("当前用户余额为$balance")
        }
        requireView().findViewById<LinearLayoutCompat>(R.id.llUserInfo).setDebouncedClickListener {
            // Navigation runs inside the callback given to UserManager.checkLogin. The header
            // image below uses the same guarded path to the same screen.
            UserManager.checkLogin(requireActivity()) {
                val intent = UserInfoActivity.newIntent(requireContext())
                startActivity(intent)
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivHeader).setDebouncedClickListener {
            UserManager.checkLogin(requireActivity()) {
                val intent = UserInfoActivity.newIntent(requireContext())
                startActivity(intent)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.llOrders).setDebouncedClickListener {
            UserManager.checkLogin(requireActivity()) {
                startActivity(OrderListActivity.createIntent(requireContext()))
            }
        }

        //我的预约
        requireView().findViewById<LinearLayout>(R.id.llAppointment).setDebouncedClickListener {
            UserManager.checkLogin(requireActivity()) {
                startActivity(MyAppointmentActivity.createIntent(requireContext()))
            }
        }

        //历史记录
        requireView().findViewById<LinearLayout>(R.id.llHistoryReport).setDebouncedClickListener {
            UserManager.checkLogin(requireActivity()) {
                startActivity(MyHistoryReporterActivity.createIntent(requireContext()))
            }
        }

        requireView().findViewById<LinearLayout>(R.id.llHistoryCase).setDebouncedClickListener {
            UserManager.checkLogin(requireActivity()) {
                startActivity(MyHistoryCaseActivity.createIntent(requireContext()))
            }
        }

        requireView().findViewById<LinearLayout>(R.id.llPoints).setDebouncedClickListener {
            UserManager.checkLogin(requireActivity()) {
                startActivity(MyPointsActivity.createIntent(requireContext()))
            }
        }

        // Settings is the only row in this group opened without going through
        // UserManager.checkLogin.
        requireView().findViewById<RelativeLayout>(R.id.rlSetting).setDebouncedClickListener {
            startActivity(SettingActivity.createIntent(requireContext()))
        }

        requireView().findViewById<RelativeLayout>(R.id.rlMemberList).setDebouncedClickListener {
            UserManager.checkLogin(requireActivity()) {
                startActivity(MyMemberListActivity.createIntent(requireContext()))
            }
        }

        //我的会员卡
        requireView().findViewById<RelativeLayout>(R.id.rlMemberCard).setDebouncedClickListener {
            UserManager.checkLogin(requireActivity()) {
                startActivity(MyMemberCardActivity.newIntent(requireContext()))
            }
        }

        // 跳转到签名历史的 Activity
        requireView().findViewById<RelativeLayout>(R.id.rlSignatureRecord).setDebouncedClickListener {
            // The row is reachable only after handleNeedSignOrdersResult has made it visible for a
            // non-empty record list.
            val intent = Intent(activity, SignatureRecordActivity::class.java)
            startActivity(intent)
        }
    }


    /**
     * Every view is looked up again through requireView(), so this must only run while the
     * fragment's view exists.
     */
    private fun bindUserInfo(userInfo: UserInfo) {
        val currentUserName = requireView().findViewById<TextView>(R.id.tvNickname)
        currentUserName.text = userInfo.nickname ?: ""

        // 设置用户头像
        val userportrait = requireView().findViewById<AppCompatImageView>(R.id.ivHeader)
        // The avatar is read from UserManager's stored user rather than from the userInfo
        // argument. In onResume both come from the same getUserInfo() call.
        val currentuser = UserManager.getUserInfo()
        // A null or empty headUrl both take the true branch and fall back to the bundled
        // head_portrait background.
        when (currentuser?.headUrl.isNullOrEmpty()) {
            true -> {
                userportrait.setBackgroundResource(R.drawable.head_portrait)
            }
            false -> {
                userportrait.loadImage(UserManager.getUserInfo()?.headUrl ?: "", true)
            }
        }
        val balance = requireView().findViewById<TextView>(R.id.tvBalance)
        // Null balance and integral show as "0" instead of an empty field.
        balance.text = userInfo.balance ?: "0"
        val integral = requireView().findViewById<TextView>(R.id.tvIntegral)
        integral.text = userInfo.integral ?: "0"
        val LastLogin = requireView().findViewById<TextView>(R.id.tvLastLogin)
        LastLogin.visibility = View.VISIBLE
        val lastLogin = userInfo.lastLoginDate
        LastLogin.text = "上次登录时间：" + lastLogin

        // SVIP counts only purchased rights, so a null rights list shows 0. Other teams add
        // identity rights: 3 purchased plus 2 identity rights gives "尊享5项权益".
        if (userInfo.teamType == "SVIP")
            requireView().findViewById<TextView>(R.id.tvRights).text =
                "尊享" + (userInfo.userPurchased?.rights?.size ?: 0).toString() + "项权益"
        else
            requireView().findViewById<TextView>(R.id.tvRights).text =
                "尊享" + (userInfo.userPurchased?.rights?.size
                    ?.plus(userInfo.identityVo?.identityRigthVos?.size ?: 0)).toString() + "项权益"

        // Only these four team values change the label and member-list row. GR and the svip string
        // hide the member list, while JY and JT show it. Any other value leaves both as they were
        // from the previous bind.
        if (userInfo.teamType == "GR") {

            setCardLayout()
            requireView().findViewById<AppCompatImageView>(R.id.ivTeamLabel)
                .setBackgroundResource(R.drawable.label_personal)
            requireView().findViewById<RelativeLayout>(R.id.rlMemberList).visibility = View.GONE
        } else if (userInfo.teamType == "JY") {
            setCardLayout()
            requireView().findViewById<AppCompatImageView>(R.id.ivTeamLabel)
                .setBackgroundResource(R.drawable.label_jingying)
            requireView().findViewById<RelativeLayout>(R.id.rlMemberList).visibility = View.VISIBLE
        } else if (userInfo.teamType == "JT") {
            setCardLayout()
            requireView().findViewById<AppCompatImageView>(R.id.ivTeamLabel)
                .setBackgroundResource(R.drawable.label_family)
            requireView().findViewById<RelativeLayout>(R.id.rlMemberList).visibility = View.VISIBLE
        } else if (userInfo.teamType == resources.getString(R.string.svip)) {
            setCardLayout()
            requireView().findViewById<AppCompatImageView>(R.id.ivTeamLabel)
                .setBackgroundResource(R.drawable.label_svip)
            requireView().findViewById<RelativeLayout>(R.id.rlMemberList).visibility = View.GONE
        }

        // This product chain runs after the team chain, so it decides the final layout. A team
        // match with no product match still ends in setDefaultLayout, which hides the card.
        // Calling setCardLayout twice is harmless because it only assigns fixed values.
        if (userInfo.userPurchased?.productName == resources.getString(R.string.yinka)) {
            setCardLayout()
            requireView().findViewById<RelativeLayout>(R.id.rlMemberCard)
                .setBackgroundResource(R.drawable.mycard_personal_silver)
            requireView().findViewById<TextView>(R.id.tvRights)
                .setTextColor(Color.parseColor("#A3B3D4"))
        } else if (userInfo.userPurchased?.productName == resources.getString(R.string.jinka)) {
            setCardLayout()
            requireView().findViewById<RelativeLayout>(R.id.rlMemberCard)
                .setBackgroundResource(R.drawable.mycard_personal_golden)
            requireView().findViewById<TextView>(R.id.tvRights)
                .setTextColor(Color.parseColor("#D0A552"))
        } else if (userInfo.userPurchased?.productName == resources.getString(R.string.bojin)) {
            setCardLayout()
            requireView().findViewById<RelativeLayout>(R.id.rlMemberCard)
                .setBackgroundResource(R.drawable.mycard_personal_baijin)
            requireView().findViewById<TextView>(R.id.tvRights)
                .setTextColor(Color.parseColor("#BD7C68"))
        } else if (userInfo.userPurchased?.productName == resources.getString(R.string.svip)) {
            setCardLayout()
            requireView().findViewById<RelativeLayout>(R.id.rlMemberCard)
                .setBackgroundResource(R.drawable.mysvipcard_svip)
            requireView().findViewById<TextView>(R.id.tvRights)
                .setTextColor(Color.parseColor("#FDE2C6"))
        } else {
            // No recognised product name, including a null userPurchased, gives the compact layout
            // without a card.
            setDefaultLayout()
        }
    }

    /**
     * Card layout: the card holder text sits 123dp from the top and the 83dp-high menu 255dp from
     * the top. That is 63dp lower than setDefaultLayout's 60dp and 192dp, so both views shift by
     * the same amount to make room for the card.
     */
    private fun setCardLayout() {
        // These params only take effect if tvCardHolder's parent is a LinearLayout. The
        // RelativeLayout params below likewise need llMenu's parent to be a RelativeLayout.
        val linearParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        linearParams.topMargin = ViewUtils.dp2px(requireContext(), 123f)
        linearParams.marginStart = ViewUtils.dp2px(requireContext(), 20f)
        linearParams.bottomMargin = ViewUtils.dp2px(requireContext(), 20f)

        // 为 TextView 设置 LinearLayout.LayoutParams
        requireView().findViewById<TextView>(R.id.tvCardHolder).layoutParams = linearParams


        val relativeParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            ViewUtils.dp2px(requireContext(), 83f)
        )
        relativeParams.topMargin = ViewUtils.dp2px(requireContext(), 255f)

        // 为 LinearLayout 设置 RelativeLayout.LayoutParams
        requireView().findViewById<LinearLayout>(R.id.llMenu).layoutParams = relativeParams

        // The card row is made visible here, after the menu has been moved down.
        requireView().findViewById<RelativeLayout>(R.id.rlMemberCard).visibility = View.VISIBLE

    }

    /**
     * Mirrors setCardLayout with the smaller offsets and hides the card row. The two methods must
     * keep the same view set and sizes so that switching between them fully undoes each other.
     */
    private fun setDefaultLayout() {
        val linearParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        linearParams.topMargin = ViewUtils.dp2px(requireContext(), 60f)
        linearParams.marginStart = ViewUtils.dp2px(requireContext(), 20f)
        linearParams.bottomMargin = ViewUtils.dp2px(requireContext(), 20f)

        // 为 TextView 设置 LinearLayout.LayoutParams
        requireView().findViewById<TextView>(R.id.tvCardHolder).layoutParams = linearParams


        val relativeParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            ViewUtils.dp2px(requireContext(), 83f)
        )
        relativeParams.topMargin = ViewUtils.dp2px(requireContext(), 192f)

        // 为 LinearLayout 设置 RelativeLayout.LayoutParams
        requireView().findViewById<LinearLayout>(R.id.llMenu).layoutParams = relativeParams

        requireView().findViewById<RelativeLayout>(R.id.rlMemberCard).visibility = View.GONE

    }

    override fun onResume() {
        super.onResume()
        // Data is reloaded on every resume, so returning from the profile, order or card screens
        // shows refreshed values.
        if (UserManager.isLoggedIn()) {
            // The host activity must be an AppCompatActivity; any other host makes this cast
            // throw.
            val activity = requireActivity() as AppCompatActivity
            UserManager.refreshUserInfo(activity) {
                // Binding happens only when refreshUserInfo calls back and a stored user exists.
                // With no stored user nothing is bound.
                UserManager.getUserInfo()?.let {
                    bindUserInfo(it)
                }//获取用户信息
            }
            // The first access here creates the lazy viewModel. Each resume calls
            // loadNeedSignOrders again and observes the result with this fragment as lifecycle
            // owner.
            viewModel.loadNeedSignOrders().observe(this, ::handleNeedSignOrdersResult)

        } else {
            // Logged-out state only resets the avatar and nickname. Balance, integral, rights and
            // layout keep whatever the layout or an earlier bind set.
            requireView().findViewById<AppCompatImageView>(R.id.ivHeader).setBackgroundResource(R.drawable.head_portrait)
            val nametext = requireView().findViewById<TextView>(R.id.tvNickname)
            nametext.text = "登录/注册"
        }
    }

    /**
     * The row is only ever shown here, never hidden, so an empty list later in the same view
     * leaves a previously shown row visible.
     */
    private fun handleNeedSignOrdersResult(result: Result<Any?>) {
        when{
            result.isSuccess -> {
                // A success value must be a non-null list, because the cast throws for null or any
                // other type.
                val list = result.getOrNull() as MutableList<*>
                if (list.isNotEmpty()) {
                    requireView().findViewById<RelativeLayout>(R.id.rlSignatureRecord).visibility = View.VISIBLE
                }
            }
            else -> {
                // On failure the exception message is toasted, and the signature row's visibility
                // is left unchanged.
                ToastUtils.showShort(result.exceptionOrNull()?.message)
            }
        }
    }

    /**
     * Scoped to this fragment through ViewModelProvider(this), so the same MineFragmentViewModel
     * instance is reused across resumes.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(MineFragmentViewModel::class.java)
    }

    /**
     * Left empty because loading happens in onResume rather than in this BaseFgm hook.
     */
    override fun lazyLoad() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Shows the signed-in user's member card: a header styled by team type and purchased product, an
 * expiry date, and three three-column grids of rights. initData attaches the grids and then
 * subscribes through UserManager. Each notification re-reads UserManager.getUserInfo() and, when
 * it is non-null, passes it to bindUserInfo. That method restyles the header, writes the date,
 * splits the purchased rights between the inner and outer adapters by insideOrOutside, and hands
 * the identity rights to the exclusive adapter. Tapping a grid item opens a ShowRightOwnerDialog
 * through the adapters, which hold this activity for its fragment manager.
 */
package com.valbenor.app.project.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.integration.UserManager
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.member.MemberServiceActivity
import com.valbenor.app.project.bean.response.UserInfo
import com.valbenor.base.BaseAct
import app.ui.setDebouncedClickListener
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date

class MyMemberCardActivity : BaseAct() {

    companion object {

        /**
         * Builds an explicit intent for this screen with no extras; everything the screen shows
         * comes from UserManager, not from the intent.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, MyMemberCardActivity::class.java)
        }
    }

    /**
     * Each adapter is created on first use in initRecyclerViews and holds this activity, so item
     * taps can show dialogs on its fragment manager.
     */
    private val innerProductAdapter by lazy {
        InnerProductAdapter(this)
    }

    private val outerProductAdapter by lazy {
        OuterProductAdapter(this)
    }

    private val exclusiveProductAdapter by lazy {
        ExclusiveProductAdapter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_member_card
    }

    /**
     * Wires the back arrow to close this screen and the member-service label to open
     * MemberServiceActivity; bindUserInfo later replaces the label's color and the arrow's
     * background.
     */
    override fun initViews() {
        findViewById<AppCompatImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvMemberService).setDebouncedClickListener {
            startActivity(MemberServiceActivity.createIntent(this))
        }
    }

    /**
     * Attaches the three grids before subscribing, so the adapters are in place when the first
     * user info arrives. The callback ignores its argument and reads UserManager.getUserInfo()
     * again; a null result leaves the screen as it was last bound.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initRecyclerViews()
        UserManager.observeUserInfo(this) {
            UserManager.getUserInfo()?.let {
                bindUserInfo(it)
            }
        }
    }

    override fun initListener() {

    }


    /**
     * Gives rvInner, rvOuter and rvExclusive each its own three-column GridLayoutManager, because
     * a layout manager can belong to only one RecyclerView, then attaches the matching lazy
     * adapter.
     */
    private fun initRecyclerViews() {
        val innerSpanCount = 3
        val innerLayoutManager = GridLayoutManager(this, innerSpanCount)

        val outerSpanCount = 3
        val outerLayoutManager = GridLayoutManager(this, outerSpanCount)

        val exclusiveSpanCount = 3
        val exclusiveLayoutManager = GridLayoutManager(this, exclusiveSpanCount)

        findViewById<RecyclerView>(R.id.rvInner).layoutManager = innerLayoutManager
        findViewById<RecyclerView>(R.id.rvOuter).layoutManager = outerLayoutManager
        findViewById<RecyclerView>(R.id.rvExclusive).layoutManager = exclusiveLayoutManager
        findViewById<RecyclerView>(R.id.rvInner).adapter = innerProductAdapter
        findViewById<RecyclerView>(R.id.rvOuter).adapter = outerProductAdapter
        findViewById<RecyclerView>(R.id.rvExclusive).adapter = exclusiveProductAdapter
    }

    /**
     * Picks one styling branch from teamType. For "GR", and for any team type matched by no other
     * branch, the style follows userPurchased.productName compared with R.string.yinka,
     * R.string.jinka and R.string.bojin; "JY", "JT" and a team type equal to R.string.svip each
     * have a fixed style. A branch sets the service label color, the back-arrow background, the
     * card background, the title text and the title and date colors. In the product-name branches,
     * a null userPurchased or a name matching none of the three strings leaves the header
     * untouched.
     */
    private fun bindUserInfo(userInfo: UserInfo) {
        // The three product-name cases here repeat those in the final else branch.
        if (userInfo.teamType == "GR") {
            if (userInfo.userPurchased?.productName == resources.getString(R.string.yinka)) {
                findViewById<TextView>(R.id.tvMemberService).setTextColor(Color.parseColor("#ff7089af"))
                findViewById<AppCompatImageView>(R.id.ivBack).setBackgroundResource(R.drawable.arrow_left)
                findViewById<LinearLayout>(R.id.llCard).setBackgroundResource(R.drawable.vipcard_personal_silver)
                findViewById<TextView>(R.id.tvMemberTitle).text =
                    "个人会员●${resources.getString(R.string.yinka)}"
                findViewById<TextView>(R.id.tvMemberTitle).setTextColor(Color.parseColor("#7089AF"))
                findViewById<TextView>(R.id.tvValidDate).setTextColor(Color.parseColor("#7089AF"))
            } else if (userInfo.userPurchased?.productName == resources.getString(R.string.jinka)) {
                findViewById<TextView>(R.id.tvMemberService).setTextColor(Color.parseColor("#9F7D3A"))
                findViewById<AppCompatImageView>(R.id.ivBack).setBackgroundResource(R.drawable.arrow_left)
                findViewById<LinearLayout>(R.id.llCard).setBackgroundResource(R.drawable.vipcard_member_personal_golden)
                findViewById<TextView>(R.id.tvMemberTitle).text =
                    "个人会员●${resources.getString(R.string.jinka)}"
                findViewById<TextView>(R.id.tvMemberTitle).setTextColor(Color.parseColor("#9F7D3A"))
                findViewById<TextView>(R.id.tvValidDate).setTextColor(Color.parseColor("#9F7D3A"))
            } else if (userInfo.userPurchased?.productName == resources.getString(R.string.bojin)) {
                findViewById<TextView>(R.id.tvMemberService).setTextColor(Color.parseColor("#BD7C68"))
                findViewById<AppCompatImageView>(R.id.ivBack).setBackgroundResource(R.drawable.arrow_left)
                findViewById<LinearLayout>(R.id.llCard).setBackgroundResource(R.drawable.vipcard_personal_baijin)
                findViewById<TextView>(R.id.tvMemberTitle).text =
                    "个人会员●${resources.getString(R.string.bojin)}"
                findViewById<TextView>(R.id.tvMemberTitle).setTextColor(Color.parseColor("#BD7C68"))
                findViewById<TextView>(R.id.tvValidDate).setTextColor(Color.parseColor("#BD7C68"))
            }
        } else if (userInfo.teamType == "JY") {
            // Only the "JY" and "JT" branches make the exclusive title and grid visible, and no
            // branch hides them again, so they stay visible after a later update brings another
            // team type.
            findViewById<TextView>(R.id.tvExclusiveTitle).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvExclusive).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvMemberService).setTextColor(Color.parseColor("#FDE2C6"))
            findViewById<AppCompatImageView>(R.id.ivBack).setBackgroundResource(R.drawable.icon_back)
            findViewById<LinearLayout>(R.id.llCard).setBackgroundResource(R.drawable.vipcard_personal_business)
            // productName is appended directly, so a null userPurchased or productName is
            // interpolated by Kotlin as the text null.
            findViewById<TextView>(R.id.tvMemberTitle).text =
                "精英会员●${userInfo.userPurchased?.productName}"
            findViewById<TextView>(R.id.tvMemberTitle).setTextColor(Color.parseColor("#FDE2C6"))
            findViewById<TextView>(R.id.tvValidDate).setTextColor(Color.parseColor("#FDE2C6"))
        } else if (userInfo.teamType == "JT") {
            findViewById<TextView>(R.id.tvExclusiveTitle).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvExclusive).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvMemberService).setTextColor(Color.parseColor("#FDE2C6"))
            findViewById<AppCompatImageView>(R.id.ivBack).setBackgroundResource(R.drawable.icon_back)
            findViewById<LinearLayout>(R.id.llCard).setBackgroundResource(R.drawable.vipvard_personal_famliy)
            findViewById<TextView>(R.id.tvMemberTitle).text =
                "家庭会员●${userInfo.userPurchased?.productName}"
            findViewById<TextView>(R.id.tvMemberTitle).setTextColor(Color.parseColor("#FDE2C6"))
            findViewById<TextView>(R.id.tvValidDate).setTextColor(Color.parseColor("#FDE2C6"))
        } else if (userInfo.teamType == resources.getString(R.string.svip)) {
            findViewById<TextView>(R.id.tvMemberService).setTextColor(Color.parseColor("#FDE2C6"))
            findViewById<AppCompatImageView>(R.id.ivBack).setBackgroundResource(R.drawable.icon_back)
            findViewById<LinearLayout>(R.id.llCard).setBackgroundResource(R.drawable.vipcard_personal_svip)
            findViewById<TextView>(R.id.tvMemberTitle).text =
                "云帆●${resources.getString(R.string.svip)}"
            findViewById<TextView>(R.id.tvMemberTitle).setTextColor(Color.parseColor("#FDE2C6"))
            findViewById<TextView>(R.id.tvValidDate).setTextColor(Color.parseColor("#FDE2C6"))
        } else {
            if (userInfo.userPurchased?.productName == resources.getString(R.string.yinka)) {
                findViewById<TextView>(R.id.tvMemberService).setTextColor(Color.parseColor("#ff7089af"))
                findViewById<AppCompatImageView>(R.id.ivBack).setBackgroundResource(R.drawable.arrow_left)
                findViewById<LinearLayout>(R.id.llCard).setBackgroundResource(R.drawable.vipcard_personal_silver)
                findViewById<TextView>(R.id.tvMemberTitle).text =
                    "个人会员●${resources.getString(R.string.yinka)}"
                findViewById<TextView>(R.id.tvMemberTitle).setTextColor(Color.parseColor("#7089AF"))
                findViewById<TextView>(R.id.tvValidDate).setTextColor(Color.parseColor("#7089AF"))
            } else if (userInfo.userPurchased?.productName == resources.getString(R.string.jinka)) {
                findViewById<TextView>(R.id.tvMemberService).setTextColor(Color.parseColor("#9F7D3A"))
                findViewById<AppCompatImageView>(R.id.ivBack).setBackgroundResource(R.drawable.arrow_left)
                findViewById<LinearLayout>(R.id.llCard).setBackgroundResource(R.drawable.vipcard_member_personal_golden)
                findViewById<TextView>(R.id.tvMemberTitle).text =
                    "个人会员●${resources.getString(R.string.jinka)}"
                findViewById<TextView>(R.id.tvMemberTitle).setTextColor(Color.parseColor("#9F7D3A"))
                findViewById<TextView>(R.id.tvValidDate).setTextColor(Color.parseColor("#9F7D3A"))
            } else if (userInfo.userPurchased?.productName == resources.getString(R.string.bojin)) {
                findViewById<TextView>(R.id.tvMemberService).setTextColor(Color.parseColor("#BD7C68"))
                findViewById<AppCompatImageView>(R.id.ivBack).setBackgroundResource(R.drawable.arrow_left)
                findViewById<LinearLayout>(R.id.llCard).setBackgroundResource(R.drawable.vipcard_personal_baijin)
                findViewById<TextView>(R.id.tvMemberTitle).text =
                    "个人会员●${resources.getString(R.string.bojin)}"
                findViewById<TextView>(R.id.tvMemberTitle).setTextColor(Color.parseColor("#BD7C68"))
                findViewById<TextView>(R.id.tvValidDate).setTextColor(Color.parseColor("#BD7C68"))
            }
        }
        // memberEndTime comes in this pattern, e.g. "2024-03-01 12:00:00", which is then shown
        // as "有效期至2024-03-01".
        val simpleFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Text that does not match the pattern, as the empty end time of a user who is no member,
        // parses to null and shows no date.
        val data: Date? = simpleFormat.parse(userInfo.memberEndTime ?: "", ParsePosition(0))
        // %tF prints the parsed date as year-month-day and drops the time; a null date writes an
        // empty string, so an earlier date is cleared rather than kept.
        findViewById<TextView>(R.id.tvValidDate).text = data?.let { "有效期至" + String.format("%tF", it) } ?: ""
        // Rights are split on insideOrOutside: "0" goes to the inner grid and "1" to the outer,
        // and rights with any other value or null appear in neither. With no userPurchased or no
        // rights, both adapters receive null.
        val innerProducts =
            userInfo.userPurchased?.rights?.filter { it.insideOrOutside == "0" }?.toList()
        val outerProducts =
            userInfo.userPurchased?.rights?.filter { it.insideOrOutside == "1" }?.toList()
        innerProductAdapter.setList(innerProducts)
        outerProductAdapter.setList(outerProducts)
        // The exclusive grid is filled from identityVo.identityRigthVos for every team type, but
        // only the "JY" and "JT" branches above make it visible.
        exclusiveProductAdapter.setList(userInfo.identityVo?.identityRigthVos?.toList())
    }
}

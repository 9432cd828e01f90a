/*
 * Shows a member service screen: a web view with a fixed intro page and a horizontal list of
 * member types fetched through MemberServiceViewModel. initData loads the page, wires the list and
 * then starts observeMembers. That shows a loading indicator until onMemberListResult either fills
 * the adapter or toasts the error. Tapping an item opens PersonalMemberActivity or
 * FamilyMemberActivity depending on the item's teamType.
 */
package com.valbenor.app.project.activity.member

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.setDebouncedClickListener
import util.loadImage
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.QueryIdentityResponse
import com.valbenor.base.BaseAct
import com.valbenor.base.widget.ProgressWebView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MemberServiceActivity : BaseAct() {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, MemberServiceActivity::class.java)
        }
    }

    private val viewModel: MemberServiceViewModel by lazy { ViewModelProvider(this).get(MemberServiceViewModel::class.java) }
    private val memberTypeAdapter by lazy {
        // Each row shows the item's head image, passing an empty string when headUrl is null, and
        // routes clicks by teamType.
        object : BaseQuickAdapter<QueryIdentityResponse, BaseViewHolder>(R.layout.item_member_type_rcy) {
            override fun convert(holder: BaseViewHolder, item: QueryIdentityResponse) {
                val imageView = holder.getView<AppCompatImageView>(R.id.ivMemberRoot)
                imageView.loadImage(item.headUrl ?: "")


                holder.itemView.setDebouncedClickListener {
                    // Branches are checked in order, and a teamType matching none of them makes
                    // the click do nothing. JY and JT both open FamilyMemberActivity without a
                    // type argument, while the personal screen receives the matched type.
                    when(item.teamType){
                        "GR" -> {
                            startActivity(PersonalMemberActivity.createIntent(this@MemberServiceActivity, item,"GR"))
                        }

                        // Compared against the svip string resource at click time, so this branch
                        // matches whatever that resource resolves to.
                        resources.getString(R.string.svip) -> {
                            startActivity(PersonalMemberActivity.createIntent(this@MemberServiceActivity, item, resources.getString(R.string.svip)))
                        }

                        "JY" -> {
                            startActivity(FamilyMemberActivity.createIntent(this@MemberServiceActivity,item))
                        }

                        "JT" -> {
                            startActivity(FamilyMemberActivity.createIntent(this@MemberServiceActivity, item))
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_member_service

    override fun initViews() {
        findViewById<AppCompatImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        val webView = findViewById<ProgressWebView>(R.id.webView)
        webView.loadUrl("https://manage.company.example/h5/#/pages/vipintro/vipintro")

        val linearLayoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.HORIZONTAL
        }

        findViewById<RecyclerView>(R.id.rvMemberType).layoutManager = linearLayoutManager

        findViewById<RecyclerView>(R.id.rvMemberType).adapter = memberTypeAdapter
        // Runs after the adapter is attached, so results delivered to onMemberListResult always
        // have a list to fill.
        observeMembers()
    }

    override fun initListener() {

    }

    private fun observeMembers() {
        showLoading()
        // Each call gets a new LiveData and so a new request, and the observer is bound to this
        // activity's lifecycle.
        viewModel.fetchMemberTypes().observe(this) { result: Result<Any> ->
            onMemberListResult(result)
        }
    }

    private fun onMemberListResult(result: Result<Any>) {
        // Dismissed on both outcomes, balancing the showLoading in observeMembers.
        dismissLoading()
        if (result.isSuccess) {
            // A successful result carries the member type list
            memberTypeAdapter.setList(result.getOrNull() as MutableList<QueryIdentityResponse>)
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }
}

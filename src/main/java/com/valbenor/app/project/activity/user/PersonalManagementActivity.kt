/*
 * Shows a list of rights owners fetched through the view model and lets the user edit, add or
 * delete them, or pick some to hand back to the caller. The intent extras read in initData set
 * jumpType and jumpWhere. These decide whether the checkboxes, the add button and the confirm
 * button show, and what confirm does. Owners chosen earlier arrive as JSON and fill selected, and
 * every load marks the listed items whose id matches one of them. Results go back through
 * setResult under the "personals" extra, and the list reloads on resume, on pull-to-refresh and
 * after a delete.
 */
package com.valbenor.app.project.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.integration.PhoneUtils
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.DeleterightsownerRequest
import com.valbenor.app.project.bean.request.RightsOwnerRequest
import com.valbenor.app.project.bean.response.RightsOwnerResponse
import com.valbenor.base.BaseAct
import com.valbenor.base.dlg.MakeSureDialogFragment
import app.ui.setDebouncedClickListener
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class PersonalManagementActivity: BaseAct() {
    private val viewModel by lazy { ViewModelProvider(this).get(PersonalManagementViewModel::class.java) }

    /**
     * Holds the owners carried over from the caller plus those ticked since. Its main use between
     * loads is pre-checking items in onListLoaded, because confirm rebuilds it from the adapter.
     */
    private var selected: MutableList<RightsOwnerResponse> = mutableListOf()
    /**
     * Stays -1 until initData reads the extras. When it is 1, a single tick returns that owner at
     * once.
     */
    private var jumpType = -1
    /**
     * When it is 0, the checkboxes and the add button are hidden and confirm acts as an add
     * action. When it is 1, confirming an empty selection is refused.
     */
    private var jumpWhere = -1

    private val personalAdapter by lazy {
        object : BaseQuickAdapter<RightsOwnerResponse, BaseViewHolder>(R.layout.item_personal_management, null) {
            override fun convert(holder: BaseViewHolder, item: RightsOwnerResponse) {
                holder.getView<AppCompatImageView>(R.id.tvUpdate).setDebouncedClickListener {
                    startActivity(AddPersonalActivity.createIntent(this@PersonalManagementActivity, item))
                }

                // 删除权益所有人
                holder.getView<LinearLayout>(R.id.llDelete).setDebouncedClickListener {
                    val dlg = MakeSureDialogFragment().apply {
                        setTitleText("是否删除人员")
                        setOnConfirm {
                            // The observer is tied to the activity lifecycle. On success the whole
                            // list reloads, and on failure the exception message is shown as a
                            // toast.
                            viewModel.deleteRightsOwner(DeleterightsownerRequest(item.id.toString())).observe(this@PersonalManagementActivity) { result ->
                                if (result.isSuccess) reloadAfterDelete() else ToastUtils.showShort(result.exceptionOrNull()?.message)
                            }
                        }
                    }
                    dlg.show(supportFragmentManager, "MakeSureDialogFragment")
                }
                holder.setText(R.id.tvPhone, PhoneUtils.mask(item.phone.orEmpty()))
                    .setText(R.id.tvName, item.name)
                val cb = holder.getView<CheckBox>(R.id.cb)
                cb.visibility = if(jumpWhere == 0) View.GONE else View.VISIBLE
                // 复用的条目先解除旧监听，避免设置勾选状态时触发上一个条目的回调
                cb.setOnCheckedChangeListener(null)
                cb.isChecked = item.isChecked
                // With jumpType 1, the first tick ends the screen and returns that owner as a
                // single JSON object rather than an array. Otherwise the tick is stored on the
                // item itself, so it survives rebinding.
                cb.setOnCheckedChangeListener { _, b ->
                    if (b) {
                        if (jumpType == 1) {
                            val i = Intent()
                            i.putExtra("personals", GsonUtils.toJson(item))
                            setResult(RESULT_OK, i)
                            finish()
                        } else {
                            selected.add(item)
                            item.isChecked = true
                        }
                    } else {
                        // 立即清除勾选状态并从集合中移除
                        item.isChecked = false

                        // 从 selected 集合中移除该 item
                        selected.remove(item)
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_management
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }
        // 新增权益所有人
        findViewById<TextView>(R.id.tvAdd).setDebouncedClickListener {
            startActivity(AddPersonalActivity.createIntent(this, null))
        }
        // 确定
        findViewById<TextView>(R.id.tvConfirm).setDebouncedClickListener {
            // 新增
            if (findViewById<TextView>(R.id.tvConfirm).text == "新增") {
                startActivity(AddPersonalActivity.createIntent(this, null))
            } else {
                // The selection is rebuilt from the adapter, so only owners that are both present
                // and checked in the loaded list are returned. Carried-over owners that are absent
                // from the current list are dropped.
                selected.clear()
                personalAdapter.data.forEach {
                    if (it.isChecked) {
                        selected.add(it)
                    }
                }

                // An empty selection is blocked only when jumpWhere is 1. In every other mode an
                // empty JSON array is returned.
                if (selected.isEmpty()) {
                    if (jumpWhere == 1) {
                        ToastUtils.showShort("请至少添加一个权益享有人")
                        return@setDebouncedClickListener
                    }
                }
                val i = Intent()
                i.putExtra("personals", GsonUtils.toJson(selected))
                setResult(RESULT_OK, i)
                finish()
            }
        }

        findViewById<SmartRefreshLayout>(R.id.srlRefresh).setOnRefreshListener { handleRefresh() }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "人员管理"

        findViewById<RecyclerView>(R.id.rvPersonal).adapter = personalAdapter
        personalAdapter.isUseEmpty = true
        personalAdapter.setEmptyView(R.layout.view_personal_empty)
        //已选择人员的JSON，用于回显
        val rightownerdatas = intent.getStringExtra("rightownerdatas")

        // Defaults to 0 when the extra is absent, although createIntent always sets it.
        jumpType = intent.getIntExtra("jump_type", 0)

        if (jumpType == 1) {
            findViewById<TextView>(R.id.tvConfirm).visibility = View.GONE
        }

        //跳转的界面
        jumpWhere = intent.getIntExtra("jump_where", 0)

        // The text is parsed as an array, so callers must pass a JSON array. The parsed owners
        // replace selected entirely.
        if (rightownerdatas.isNullOrEmpty().not()) {
            val data = GsonUtils.fromJson(rightownerdatas, Array<RightsOwnerResponse>::class.java)
            selected = data.toMutableList()
            LogUtils.d(selected)
        }
        if (jumpWhere == 0) {
            findViewById<TextView>(R.id.tvAdd).visibility = View.GONE
            findViewById<TextView>(R.id.tvConfirm).text = "新增"
        }

        loadData()

    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun initListener() {

    }

    private fun handleRefresh() {
        loadData()
    }

    private fun reloadAfterDelete() {
        loadData()
    }

    private fun loadData() {
        showLoading()
        // Each load sends the same request and replaces the adapter data. Refresh, resume and
        // delete therefore all show a fresh list instead of appending to the old one.
        val request = RightsOwnerRequest(1, 1, 10)
        viewModel.fetchRightsOwners(request).observe(this) { result ->
            onListLoaded(result)
        }
    }

    private fun onListLoaded(result: Result<Any?>) {
        dismissLoading()
        findViewById<SmartRefreshLayout>(R.id.srlRefresh).finishRefresh()
        if (result.isSuccess) {
            // The success value is cast directly to a list of owners, so any other type would
            // throw here.
            val list = result.getOrNull() as MutableList<RightsOwnerResponse>
            // 回显已选择的人员
            if (selected.isNotEmpty()) {
                // Ids are compared pairwise: with 10 loaded items and 3 selected, 30 comparisons
                // run and each matching item is marked checked. Checks that already exist are
                // never cleared here.
                for (i in list.indices) {
                    for (j in selected.indices) {
                        if (selected[j].id == list[i].id) {
                            list[i].isChecked = true
                        }
                    }
                }
            }
            // Replacing the data rebinds every row, and convert then reapplies each item's
            // isChecked with the listener detached.
            personalAdapter.setList(list)
            personalAdapter.notifyDataSetChanged()
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    companion object {
        /**
         * data must be JSON array text or empty. type and where both default to 0, which gives an
         * add-only list with no checkboxes.
         */
        fun createIntent(context: Context, data: String, type: Int = 0, where: Int = 0) : Intent {
            return Intent(context, PersonalManagementActivity::class.java)
                .putExtra("rightownerdatas", data)
                .putExtra("jump_type", type)
                .putExtra("jump_where", where)
        }
    }

}

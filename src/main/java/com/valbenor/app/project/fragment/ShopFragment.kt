/*
 * Shows the shop tab, with a points header, a horizontal recommendation strip and a horizontal
 * single-product strip. initViews attaches both RecyclerViews to their lazily built adapters, and
 * initListener wires up the points row and the coins explanation text. On each resume, the points
 * label is refreshed from UserManager and observeData requests the home list, which
 * handleHomeResult filters into the single-product adapter.
 */
package com.valbenor.app.project.fragment

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import util.loadImage
import app.integration.UserManager
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.shop.GoodsDetailActivity
import com.valbenor.app.project.activity.shop.MyPointsActivity
import com.valbenor.app.project.activity.single_product.IntroductionProductActivity
import com.valbenor.app.project.bean.response.GoodsDetaiResponse
import com.valbenor.app.project.bean.response.HomeSingleProducResponse
import com.valbenor.app.project.view.CoinsExplaintionDilalog
import com.valbenor.base.BaseFgm
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.ui.setDebouncedClickListener

class ShopFragment : BaseFgm() {
    /**
     * Scoped to this fragment through ViewModelProvider(this), and created only on first access.
     */
    private val viewModel by lazy { ViewModelProvider(this)[HomeFragmentViewModel::class.java] }

    override fun getLayoutId() = R.layout.fgm_shop




    /**
     * Binds each HomeSingleProducResponse to one row: the image is loaded from indexPicUrl, with a
     * null URL replaced by an empty string, and tapping the row opens IntroductionProductActivity
     * with that item.
     */
    private val singleProductAdapter by lazy {
        object : BaseQuickAdapter<HomeSingleProducResponse, BaseViewHolder>(R.layout.item_home_single_product_rcy) {
            override fun convert(holder: BaseViewHolder, item: HomeSingleProducResponse) {
                holder.getView<ImageView>(R.id.ivIcon).apply {
                    loadImage(item.indexPicUrl?:"")
                }
                holder.itemView.setDebouncedClickListener {
                    startActivity(IntroductionProductActivity.createIntent(requireActivity(),item))
                }
            }
        }
    }


    override fun initListener() {
        // Starting the points screen is passed to UserManager.checkLogin as a callback instead of
        // being launched directly.
        requireView().findViewById<RelativeLayout>(R.id.rlPoints).setDebouncedClickListener {
            UserManager.checkLogin(requireActivity()) {
                startActivity(MyPointsActivity.Launcher.createIntent(requireContext()))
            }
        }

        requireView().findViewById<TextView>(R.id.tvCoinsExplain).setDebouncedClickListener {
            // Shown through childFragmentManager under the tag CoinsExplaintionDilalog, so the
            // dialog belongs to this fragment.
            CoinsExplaintionDilalog().show(childFragmentManager,"CoinsExplaintionDilalog")
        }
    }

    override fun initViews() {
        val linearLayoutManager1 = LinearLayoutManager(requireContext())
        linearLayoutManager1.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.rvRecommend).apply {
            layoutManager = linearLayoutManager1
            adapter = recommendAdapter
            // A one-element list yields exactly one recommendation row, and convert ignores the
            // string, so its content does not matter.
            val genList : List<String> = arrayListOf("")
            recommendAdapter.setList(genList)
        }

        val linearLayoutManager2 = LinearLayoutManager(requireContext())
        linearLayoutManager2.orientation = LinearLayoutManager.HORIZONTAL
        // This list starts with no rows and is filled only when handleHomeResult receives the view
        // model result.
        requireView().findViewById<RecyclerView>(R.id.rvSingleProduct).apply {
            layoutManager = linearLayoutManager2
            adapter = singleProductAdapter
        }
    }

    override fun lazyLoad() {

    }

    override fun onResume() {
        super.onResume()
        // Set in onResume rather than initViews so that the label is read again each time the user
        // comes back from another screen, such as after logging in.
        if (UserManager.isLoggedIn()){
            requireView().findViewById<TextView>(R.id.tvPoints).apply {
                text = UserManager.getUserInfo()?.integral
            }
        }else{
            requireView().findViewById<TextView>(R.id.tvPoints).apply {
                text = "登录/注册"
            }
        }

        // 观察数据
        observeData()
    }

    /**
     * Runs on every resume, calling loadHomeList again and observing the result with this fragment
     * as owner, so the product strip is reloaded each time.
     */
    fun observeData() {
        viewModel.loadHomeList().observe(this) { result ->
            handleHomeResult(result)

        }
    }

    private fun handleHomeResult(result: Result<Any?>) {
        if (result.isSuccess) {
            val data = result.getOrNull() as MutableList<HomeSingleProducResponse>
            // Keeps only items whose catalogCode is exactly "DP" and preserves their order. For
            // example, three items with codes DP, XX, DP leave two rows.
            val genList : List<HomeSingleProducResponse> = arrayListOf<HomeSingleProducResponse>().apply {
                for (i in 0 until data.size){
                    if (data.get(i).catalogCode == "DP"){
                        add(data.get(i))
                    }

                }
            }
            singleProductAdapter.setList(genList)
        } else {
            // On failure the strip is emptied so earlier products are not left showing, and the
            // exception message, if any, is shown as a toast.
            singleProductAdapter.setList(arrayListOf())
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }


    /**商城推荐*/
    private val recommendAdapter by lazy {
        // Every row shows the same bundled drawable and opens GoodsDetailActivity without passing
        // any row data.
        object : BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_mall_recommend_rcy) {
            override fun convert(holder: BaseViewHolder, item: String) {
                holder.getView<AppCompatImageView>(R.id.ivImage).apply {
                    setImageResource(R.drawable.sanjia)
                }
                holder.itemView.setDebouncedClickListener {
                    startActivity(GoodsDetailActivity.Launcher.createIntent(requireContext()))
                }
            }
        }
    }

    private val goodsList = arrayListOf(
        GoodsDetaiResponse(R.drawable.neikuijing,"肠镜检测"),
        GoodsDetaiResponse(R.drawable.yake,"牙科看诊服务"),
        GoodsDetaiResponse(R.drawable.kangshuai,"抗衰服务"),
        GoodsDetaiResponse(R.drawable.mdt,"MDT检测服务"),
        GoodsDetaiResponse(R.drawable.waisong,"外送检测服务"),
        GoodsDetaiResponse(R.drawable.jingmi,"精密CT检测服务"),
    )

    private val goodsAdapter by lazy {
        object : BaseQuickAdapter<GoodsDetaiResponse,BaseViewHolder>(R.layout.item_mall_goods_rcy){
            override fun convert(holder: BaseViewHolder, item: GoodsDetaiResponse) {
                holder.getView<AppCompatImageView>(R.id.ivImage).apply {
                    setImageResource(item.icon)
                }
                holder.setText(R.id.tvTitle,item.productName)
                holder.itemView.setDebouncedClickListener {
                    startActivity(GoodsDetailActivity.Launcher.createIntent(requireContext()))
                }
            }

        }
    }

    override  fun onDestroyView() {
        super.onDestroyView()

    }
}

/*
 * Shows one product passed in through the intent: name, price, and a long introduction image
 * fetched from a URL. initData fills the text views, logs the view through the view model and
 * starts a background task. That task downloads the image, slices it into strips and posts a
 * message, and the main-thread handler adds one full-width ImageView per strip. The strips sit in
 * a shared list that onDestroy recycles.
 */
package com.valbenor.app.project.activity.single_product

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.valbenor.app.project.R
import app.integration.UserManager
import com.valbenor.app.project.bean.request.SaveProductlogRequest
import com.valbenor.app.project.bean.response.HomeSingleProducResponse
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ScreenUtils
import app.ui.setDebouncedClickListener
import java.net.URL

class IntroductionProductActivity : BaseAct() {

    private val viewModel by lazy { ViewModelProvider(this)[IntroductionProductViewModel::class.java] }
    private var bitmaps: MutableList<Bitmap> = mutableListOf()

    companion object {
        // The whole product object is stored as a Serializable under "product_id", the key
        // initData reads back.
        fun createIntent(context: Context, productId: HomeSingleProducResponse): android.content.Intent {
            return Intent(context, IntroductionProductActivity::class.java)
                .putExtra("product_id", productId)
        }
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvBuy).setDebouncedClickListener {

            // The purchase step is handed to UserManager.checkLogin; a null product shows a
            // data-error toast instead of opening the order screen.
            UserManager.checkLogin(this) {
                if (product == null) {
                    ToastUtils.showShort("数据异常");
                    return@setDebouncedClickListener
                }
                startActivity(ConfirmOrderActivity.createIntent(this, product!!))
                Unit
            }
        }
    }

    private var product: HomeSingleProducResponse? = null
    override fun initData(savedInstanceState: Bundle?) {
        product = intent.getSerializableExtra("product_id") as HomeSingleProducResponse
        if (product != null) {
            // catalogCode "TJ" labels the price as a deposit and anything else as an amount; a
            // missing salePrice shows "0".
            findViewById<TextView>(R.id.tvPriceLabel).text = if (product?.catalogCode == "TJ") "定金：" else "金额："
            findViewById<TextView>(R.id.tvProductName).text = product?.productName
            LogUtils.d(product)
            findViewById<TextView>(R.id.tvSalePrice).setText(product?.salePrice ?: "0")
            findViewById<RelativeLayout>(R.id.rlOnlineSale).visibility = if (product?.onlineSale == "1") View.VISIBLE else View.GONE
            saveProductLog(product?.productName ?: "", "")
            // The task is a single field, so it runs once per activity, and only after product is
            // set because doInBackground reads it.
            sliceTask.execute()
        }
    }

    override fun initListener() {
    }

    override fun onDestroy() {
        super.onDestroy()
        bitmaps.forEach {
            it.recycle()
        }
        bitmaps.clear()
    }

    /**
     * Runs off the main thread and fills bitmaps before signalling the handler. Any exception,
     * including a null decode, is printed and no message is sent.
     */
    private val sliceTask: AsyncTask<Any?, Any?, Any?> = object : AsyncTask<Any?, Any?, Any?>() {
        override fun doInBackground(vararg params: Any?): Any? {
            try {
                val imgUrl = URL(product?.introduction ?: "")
                val conn = imgUrl.openConnection()
                conn.connect()
                val `is` = conn.getInputStream()
                val options = BitmapFactory.Options()
                val bitmap = BitmapFactory.decodeStream(`is`, null, options)!!
                // 将长图按约 2000 像素的高度切成多段
                val eachHeight = 2000
                // A 4500-pixel-tall image gives count 4500 / 2000 + 1 = 3, so the strips are 1500
                // pixels tall, starting at 0, 1500 and 3000. An image under 2000 pixels gives one
                // full strip.
                val count = bitmap.height / eachHeight + 1
                bitmaps = ArrayList()
                for (i in 0 until count) {
                    val btm = Bitmap.createBitmap(bitmap, 0, (bitmap.height / count.toDouble() * i).toInt(),
                        bitmap.width, (bitmap.height / count.toDouble()).toInt())
                    bitmaps.add(btm)
                }
                // The count travels in the message's what field, but handleMessage ignores it and
                // reads the list.
                handler.sendEmptyMessage(count)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }

    /**
     * Built with the activity on the main thread, so handleMessage runs there and may touch views.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            sliceTask.cancel(true)
            if (bitmaps.size > 0) {
                val firstBitmap = bitmaps[0]
                // Every strip gets the same height, so one LayoutParams fits all. For example, a
                // 1500 by 750 strip gives ratio 2.0, which is 2160 pixels tall on a
                // 1080-pixel-wide screen.
                val ratio = firstBitmap.height.toDouble() / firstBitmap.width.toDouble()
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (ScreenUtils.getScreenWidth() * ratio).toInt())
                for (bmp in bitmaps) {
                    val img = ImageView(this@IntroductionProductActivity)
                    img.scaleType = ImageView.ScaleType.FIT_XY
                    img.layoutParams = lp
                    img.setImageBitmap(bmp)
                    findViewById<LinearLayout>(R.id.llIntroduction).addView(img)
                }
            }
        }
    }

    private fun saveProductLog(product: String, group: String) {
        // Observed with the activity as lifecycle owner, so the request starts once the activity
        // is active.
        viewModel.saveProductLog(SaveProductlogRequest(product, group)).observe(this) { res ->
            onProductLogSaved(res)
        }
    }

    private fun onProductLogSaved(result: Result<String>) {

    }

    override fun getLayoutId(): Int = R.layout.activity_introduction_product
}

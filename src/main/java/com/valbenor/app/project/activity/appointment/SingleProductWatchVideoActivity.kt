/*
 * Plays a product's video and shows its tall picture as stacked horizontal strips. initData reads
 * the service passed in the intent, and loadProductVideo asks the view model for the video
 * details. On success it stores them, starts the background task and starts the player. The task
 * downloads the picture, cuts it into slices held in bitmaps, then messages the handler, which
 * adds one ImageView per slice to the container. The task and onDestroy lock on the activity, so
 * slices are recycled exactly once, and the lifecycle callbacks pause, resume and release the
 * player.
 */
package com.valbenor.app.project.activity.appointment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.ProductVideoRequest
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.bean.response.ProductVideoResponse
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import app.ui.setDebouncedClickListener
import java.io.InputStream
import java.net.URL
import xyz.doikki.videoplayer.player.VideoView

class SingleProductWatchVideoActivity : BaseAct() {
    private lateinit var serviceResponse: MyServiceResponse
    private lateinit var productVideoResponse: ProductVideoResponse
    /**
     * Holds slices from top to bottom. The background task writes it, and the handler and
     * onDestroy read it on the main thread.
     */
    private var bitmaps: MutableList<Bitmap?> = mutableListOf()

    override fun initViews() {
        findViewById<AppCompatImageView>(R.id.backButton).setDebouncedClickListener {
            finish()
        }
    }

    private val viewModel by lazy { ViewModelProvider(this).get(SingleProductWatchVideoActivityViewModel::class.java) }


    /**
     * Reads productVideoResponse, so it must start only after that field is set. Any failure,
     * including a picture that doesn't decode (the !! throws), is printed and no message is sent,
     * so no strips appear.
     */
    private val splitTask: AsyncTask<Any, Any, Any> = object : AsyncTask<Any, Any, Any>() {
        override fun doInBackground(vararg params: Any): Any? {
            try {
                val url = URL(productVideoResponse.picture) //网络图片地址
                val conn = url.openConnection()
                conn.connect()
                val `is`: InputStream = conn.getInputStream()
                val bitmap: Bitmap = BitmapFactory.decodeStream(`is`, null, BitmapFactory.Options())!!
                // Example: a picture 4500 pixels high gives 4500/2000 = 2, plus one makes 3 slices
                // 1500 high, starting at y = 0, 1500 and 3000. Any picture under 2000 pixels stays
                // as one slice.
                var segmentColumnCount = bitmap.height / 2000
                segmentColumnCount += 1
                // The list is replaced, not cleared, so the handler and onDestroy only see the
                // slices of this decode; a slice made after onDestroy is recycled at once.
                bitmaps = ArrayList()
                for (i in 0 until segmentColumnCount) {
                    val y = (i * (bitmap.height / segmentColumnCount.toDouble())).toInt() // 每次截取图片的高度
                    val sliceHeight = (bitmap.height / segmentColumnCount.toDouble()).toInt()
                    val b: Bitmap = Bitmap.createBitmap(bitmap, 0, y, bitmap.width, sliceHeight)
                    synchronized(this@SingleProductWatchVideoActivity) { if (isDestroyed) b.recycle() else bitmaps.add(b) }
                }
                // The message's what carries the slice count, but the handler reads the slice list
                // itself.
                handler.sendEmptyMessage(segmentColumnCount)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }


    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Stops the task once its slices have arrived, since a single message is expected per
            // load.
            splitTask.cancel(true)
            if (bitmaps.size > 0) {
                val firstBitmap = bitmaps.get(0)!!
                val scale = firstBitmap.getHeight() / firstBitmap.getWidth().toDouble()
                val layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    (ScreenUtils.getScreenWidth() * scale).toInt()
                )
                for (bitmap in bitmaps) {
                    val imageView = ImageView(this@SingleProductWatchVideoActivity)
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY)
                    imageView.setLayoutParams(layoutParams)
                    imageView.setImageBitmap(bitmap)
                    findViewById<LinearLayout>(R.id.imageContainer).addView(imageView)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_single_product_watch_video
    }

    override fun initListener() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(
            this,
            adjustable
        )
        // Throws if the extra is absent, which is also the case when createIntent got null data.
        serviceResponse = intent.getSerializableExtra(SERVICE_DATA) as MyServiceResponse

        loadProductVideo(serviceResponse)
    }


    override fun onBackPressed() {
        // The player gets the back press first, and the activity closes only when the player
        // doesn't consume it.
        if (!findViewById<VideoView>(R.id.videoView).onBackPressed()) {
            super.onBackPressed()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Slices are recycled before the list is cleared; a null entry here would throw. The
        // background task adds slices under the same lock, so none is added meanwhile.
        synchronized(this) {
            for (bitmap in bitmaps) {
                bitmap!!.recycle()
            }
        }
        // The list is cleared only after the player is released. Recycled slices stay in it until
        // this point.
        findViewById<VideoView>(R.id.videoView).release()
        bitmaps.clear()
    }

    override fun onPause() {
        super.onPause()
        findViewById<VideoView>(R.id.videoView).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<VideoView>(R.id.videoView).resume()
    }

    private fun loadProductVideo(data: MyServiceResponse) {
        showLoading()
        viewModel.loadVideo(
            ProductVideoRequest(
                productId = data.productId ?: ""
            )
        ).observe(this) {
            dismissLoading()
            if (it.isSuccess) {
                // A success is assumed to carry a ProductVideoResponse, and any other type makes
                // this cast throw.
                val response = it.getOrNull() as ProductVideoResponse
                productVideoResponse = response
                // The field must be assigned before this line, because the task reads the picture
                // URL from it on its own thread.
                splitTask.execute()
                playVideo(
                    response.fileName ?: "",
                    response.dataName ?: "",
                    response.videoCover ?: ""
                )
            } else {
                ToastUtils.showShort(it.exceptionOrNull()?.message)
            }
        }
    }

    private fun playVideo(
        fileName: String,
        dataName: String,
        videoCover: String,
    ) {
        findViewById<VideoView>(R.id.videoView).setUrl(fileName)
        findViewById<VideoView>(R.id.videoView).start()
    }

    companion object {
        /**
         * Puts data under SERVICE_DATA, the key initData reads back.
         */
        fun createIntent(context: Context, data: MyServiceResponse?): Intent {
            return Intent(context, SingleProductWatchVideoActivity::class.java)
                .putExtra(SERVICE_DATA, data)
        }

        private const val SERVICE_DATA = "service_data"
    }
}

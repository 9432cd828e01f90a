/*
 * Plays a product video and shows the product's tall picture below it as a stack of image slices.
 * initData reads the product from the extra that createIntent writes and starts a background task.
 * That task downloads and decodes the picture, cuts it into slices kept in bitmaps, then posts a
 * message to a main-thread handler that adds one ImageView per slice to the container. Playback
 * follows the activity lifecycle: it pauses in onPause, resumes in onResume and is released in
 * onDestroy. onDestroy also recycles the slices under the activity lock that the task uses too.
 */
package com.valbenor.app.project.activity.appointment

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
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.ProductVideoResponse
import com.valbenor.base.BaseAct
import app.ui.setDebouncedClickListener
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import java.net.URL
import xyz.doikki.videoplayer.player.VideoView

class VideoCourseDetailActivity : BaseAct() {

    /**
     * Holds the picture slices; the background task writes it, and the handler and onDestroy read
     * it on the main thread.
     */
    private var bitmaps: MutableList<Bitmap> = ArrayList()

    lateinit var productVideoResponse: ProductVideoResponse

    private val viewModel by lazy {
        ViewModelProvider(this)[SingleProductWatchVideoActivityViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_single_product_watch_video
    }

    override fun initViews() {
        findViewById<AppCompatImageView>(R.id.backIcon).setDebouncedClickListener {
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, adjustable)
        // The key matches the one createIntent writes; a missing extra or one of another type
        // makes this cast throw.
        productVideoResponse = intent.getSerializableExtra("service_data") as ProductVideoResponse
        // The task reads productVideoResponse.picture, so it must start only after the line above
        // sets the field; an AsyncTask instance can execute once, so this runs once per activity.
        loadTask.execute()
        playVideo(productVideoResponse.fileName ?: "", productVideoResponse.dataName ?: "", productVideoResponse.videoCover ?: "")
    }

    override fun initListener() {

    }

    override fun onBackPressed() {
        val videoView = findViewById<VideoView>(R.id.videoView)
        // When the player does not handle the back press itself, the activity's default back
        // behaviour runs.
        if (!videoView.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Slices are recycled after super.onDestroy, so no ImageView may draw them afterwards.
        // The background task adds slices under the same lock, so none is added meanwhile.
        synchronized(this) {
            for (bitmap in bitmaps) {
                bitmap.recycle()
            }
        }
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

    private fun playVideo(url: String, title: String, coverImgUrl: String) {
        val videoView = findViewById<VideoView>(R.id.videoView)
        videoView.setUrl(url)
        videoView.start()
    }

    companion object {
        fun createIntent(context: Context, data: ProductVideoResponse?): Intent {
            return Intent(context, VideoCourseDetailActivity::class.java)
                .putExtra("service_data", data)
        }
    }

    private val loadTask = object : AsyncTask<Any, Any, Any>() {
        override fun doInBackground(vararg p0: Any?): Any? {
            try {
                val url = URL(productVideoResponse.picture)
                val connection = url.openConnection()
                connection.connect()
                val input = connection.getInputStream()
                // A failed connection, or a stream that decodes to null so that the !! throws,
                // ends in the catch below and no slices are shown.
                val bitmap = BitmapFactory.decodeStream(input, null, BitmapFactory.Options())!!
                // Cut the tall picture into equal slices of at most about 2000px each
                val nums = (bitmap.height / 2000) + 1
                // The list is replaced rather than cleared; onDestroy recycles the slices added
                // before it runs, and a slice made after it is recycled at once.
                bitmaps = ArrayList()
                for (i in 0 until nums) {
                    // For a 1080x4500 picture nums is 3, so the slices start at y 0, 1500 and 3000
                    // and each is 1500 high.
                    val imgTemp = Bitmap.createBitmap(
                        bitmap, 0, (bitmap.height.toDouble() / nums * i).toInt(),
                        bitmap.width, (bitmap.height.toDouble() / nums.toDouble()).toInt()
                    )
                    synchronized(this@VideoCourseDetailActivity) { if (isDestroyed) imgTemp.recycle() else bitmaps.add(imgTemp) }
                }

                // The message moves the remaining work to the main thread, where the views can be
                // changed.
                handler.sendEmptyMessage(nums)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }

    /**
     * It is created without a Looper argument while the activity is being built on the main
     * thread, so handleMessage runs on that thread.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            loadTask.cancel(true)
            if (bitmaps.size > 0) {
                val firstBitmap = bitmaps[0]
                // All slices share the first slice's layout height, scaled from its aspect ratio
                // to the width that ScreenUtils.getScreenWidth() returns.
                val rate = firstBitmap.height.toDouble() / firstBitmap.width
                // For example, a 720x1500 first slice on a 1080-wide screen gives a rate of about
                // 2.083 and a layout height of 2250.
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (ScreenUtils.getScreenWidth() * rate).toInt()
                )

                for (bitmap in bitmaps) {
                    val image = ImageView(this@VideoCourseDetailActivity)
                    image.scaleType = ImageView.ScaleType.FIT_XY
                    image.layoutParams = params
                    image.setImageBitmap(bitmap)
                    findViewById<LinearLayout>(R.id.imageContainer).addView(image)
                }
            }
        }
    }
}

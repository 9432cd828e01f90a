/*
 * Centered popup offering an app update: it shows a title and message, and its update button
 * downloads an APK from apkUrl through ApkDownloader in a GlobalScope coroutine. Progress goes to
 * a progress bar and a percent label, and on success the same button is relabelled and rewired to
 * pass the downloaded file to c_2.e. title and content must be assigned before y() runs, and
 * apkUrl before the update button is tapped, since all are lateinit.
 */
package com.valbenor.base.update

import android.app.Activity
import android.content.Context
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.c_2
import com.lxj.xpopup.core.CenterPopupView
import app.update.ApkDownloader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import res.Layouts
import res.ViewIds
import ui.setDebouncedClickListener
import java.io.File

class AppUpdatePop(context: Context) : CenterPopupView(context) {
    lateinit var activity: Activity
    lateinit var title: String
    lateinit var content: String
    lateinit var apkUrl: String
    lateinit var saveFilePath: String
    fun setCurrentPrgress(p: Int) {
        findViewById<ContentLoadingProgressBar>(ViewIds.pbProgress).progress = (p)
    }

    private fun startDownload() {

        // An empty URL stops here with a toast, and no coroutine is started.
        if (apkUrl.isNullOrEmpty()) {
            ToastUtils.s("下载地址错误");
            return
        }
        GlobalScope.launch {
            ApkDownloader.download(apkUrl, "test.apk", object : ApkDownloader.DownloadCallback{
                override fun onProgress(percentage: Int) {
                    setCurrentPrgress(percentage);
                    // The label is written on Dispatchers.Main rather than on the callback's
                    // thread.
                    GlobalScope.launch(Dispatchers.Main) {
                        findViewById<TextView>(ViewIds.tvProgress).text = "${percentage / 100}%"

                    }
                }

                override fun onSuccess(apkFile: File) {
                    LogUtils.j(apkFile.absolutePath)
                    GlobalScope.launch(Dispatchers.Main) {
                        // Re-enables the button that the first tap disabled, then swaps its
                        // listener so the next tap passes apkFile to c_2.e instead of starting
                        // another download.
                        findViewById<TextView>(ViewIds.tvUpdate).isClickable = true
                        findViewById<TextView>(ViewIds.tvUpdate).text = "点击安装"
                        findViewById<TextView>(ViewIds.tvUpdate).setDebouncedClickListener {
                            c_2.e(apkFile)
                        }
                    }
                }

                override fun onError(msg: String) {

                }

                override fun onFinish() {
                    GlobalScope.launch{
                        findViewById<TextView>(ViewIds.tvUpdate).isClickable = true

                    }
                }
            })
        }


    }


    override fun getImplLayoutId(): Int {
        return Layouts.appUpdatePop
    }

    override fun y() {
        super.y()
        findViewById<TextView>(ViewIds.tvTitle).text = (title)
        findViewById<TextView>(ViewIds.tvContent).text = (content)
        findViewById<TextView>(ViewIds.tvCancel).setDebouncedClickListener {
            o()
        }
        findViewById<TextView>(ViewIds.tvUpdate).setDebouncedClickListener {
            startDownload()
            // Cleared after the download starts so further taps are ignored until a callback turns
            // it back on.
            findViewById<TextView>(ViewIds.tvUpdate).isClickable = false
        }
    }
}

/*
 * Downloads a URL into a folder under the app's external files directory and resumes from whatever
 * bytes are already on disk. download() returns early when the local length equals the server's
 * reported content length. Otherwise it requests the missing tail with a RANGE header, writes the
 * body at the old file length and reports through DownloadCallback. Every call it starts is added
 * to activeCalls.
 */
package app.update

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.URL
import mb.b0_2
import mb.d0_2
import mb.e_2
import mb.f0_2

object ApkDownloader{

    /**
     * 文件下载回调
     */
    interface DownloadCallback {
       fun onProgress(progress: Int)
        fun onSuccess(file: File)
        fun onError(message: String)
        fun onFinish()
    }

    /**
     * 准备文件
     * @param fileName String
     * @param path String
     * @return File
     */
    private fun prepareFile(fileName: String, path: String = "apk"): File {
        val dir = File(Utils.getApp().getExternalFilesDir(null), path)
        if (!dir.exists()) {
            dir.mkdirs()
        } else {
            // If a plain file sits where the folder should be, it is deleted and a directory is
            // made in its place.
            if (dir.isFile) {
                dir.delete()
                dir.mkdirs()
            }
        }
        // Slashes become dashes, so fileName stays a single name inside dir.
        var file = File(dir, fileName.replace("/", "-"))
        if (!file.exists()){
            file.createNewFile()
        }
        return file
    }

    /**
     * The Active calls.
     */
    private val activeCalls = ArrayList<e_2>()

    private var throwOnFailure: Boolean = false

    fun download(
        apkUrl: String,
        saveFilePath: String,
        callBack: DownloadCallback
    ) {
        // An empty URL or path returns without calling any callback.
        if (apkUrl.isEmpty() || saveFilePath.isEmpty()){
            return
        }
        val file = prepareFile(saveFilePath)
        val apkFileLength = file.length()
        val urlConnection = URL(apkUrl).openConnection()
        val contentLength = urlConnection.contentLength.toLong()
        // Equal lengths count as done. For example, 2048 bytes on disk and a content length of
        // 2048 give onSuccess and then onProgress(100), with no request.
        if (apkFileLength == contentLength) {
            callBack.onSuccess(file)
            callBack.onProgress(100)
            return
        }
        // The range starts at the current length, so a 2048-byte partial file sends bytes=2048-.
        val request = d0_2.a_2()
            .k(apkUrl)
            .d("RANGE", "bytes=$apkFileLength-")
            .j(apkUrl)
            .b()
        val call = b0_2.a_2().c().a(request)
        activeCalls.add(call)
        val response: f0_2
        try {
            response = call.J()
        } catch (e: Exception) {
            activeCalls.remove(call)
            // The call is removed from activeCalls first. When throwOnFailure is set, a bare
            // Exception replaces the original.
            if (throwOnFailure) throw Exception()
            throw e
        }
        LogUtils.j(response.b()?.h())
        if (!response.B()) {
            activeCalls.remove(call)
            throw Exception(response.G())
        }
        val responseBody = response.b() ?: throw NullPointerException("response body is Null")
        val asyncBody = responseBody
        val asyncTotal = asyncBody.h() + apkFileLength
        var inputStream: InputStream? = null
        var randomAccessFile: RandomAccessFile? = null
        try {
            inputStream = asyncBody.b()
            // Mode rwd writes content to storage synchronously, and the seek places new bytes
            // after those already kept.
            randomAccessFile = RandomAccessFile(file, "rwd")
            randomAccessFile.seek(apkFileLength)
            var len: Int
            val buffer = ByteArray(64 * 1024)
            var count = apkFileLength
            len = inputStream!!.read(buffer)
            while (len != -1) {
                randomAccessFile.write(buffer, 0, len)
                count += len.toLong()
                // Progress runs on a 0 to 10000 scale. With 2048 bytes on disk, an asyncTotal of
                // 4096 and 1024 bytes read, count is 3072 and progress is 7500.
                val progress = (10000 * count / asyncTotal).toInt()
                callBack.onProgress(progress)
                len = inputStream.read(buffer)
            }
            callBack.onSuccess(file)
        } catch (e: Exception) {
            // onError gets the exception's message or the fixed fallback, and the exception is
            // then rethrown.
            callBack.onError(e.message ?: "下载失败")
            activeCalls.remove(call)
            if (throwOnFailure) throw Exception()
            throw e
        }  finally {
            // onFinish follows both success and error, before the streams close.
            callBack.onFinish()
            randomAccessFile?.close()
            inputStream?.close()
        }
    }
}

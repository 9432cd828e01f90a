package util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/**
 * Gets a photo by intent: from the camera ([launch] type 2) or from the album (any other type).
 * The result comes back in the activity's onActivityResult under [getCameraRequestCode] or
 * [getAlbumRequestCode]. The camera writes into a new file of the app's external pictures folder,
 * shared through utilcode's file provider; the album answers with the picked image's Uri in the
 * result's data.
 */
object PhotoHelper {

    /**
     * Type 2 opens the camera; every other value, including unknown ones, opens the album.
     */
    private const val TYPE_CAMERA = 2

    private const val REQUEST_CAMERA = 1001

    private const val REQUEST_ALBUM = 1002

    /**
     * Holds one Uri only: each camera launch replaces it, so the result must be read before the
     * next launch.
     */
    private var capturedUri: Uri? = null

    fun launch(activity: Activity, type: Int) {
        if (type == TYPE_CAMERA) {
            takePhoto(activity)
        } else {
            openAlbum(activity)
        }
    }

    fun getCameraRequestCode(): Int = REQUEST_CAMERA

    fun getAlbumRequestCode(): Int = REQUEST_ALBUM

    /**
     * The Uri the last camera launch asked the camera to write to; null before any.
     */
    fun getCapturedUri(): Uri? = capturedUri

    private fun takePhoto(activity: Activity) {
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // The pictures folder may not exist yet; mkdirs returns false when it already does, which
        // is ignored.
        dir?.mkdirs()
        val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        // The authority must match a provider declared for this package; getUriForFile throws
        // IllegalArgumentException for a file outside the paths that provider shares.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".utilcode.fileprovider", file)
        // Set before the camera starts so onActivityResult can find the file, since the camera
        // writes there instead of returning the image.
        capturedUri = uri
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivityForResult(intent, REQUEST_CAMERA)
    }

    private fun openAlbum(activity: Activity) {
        val intent = Intent(Intent.ACTION_PICK)
            .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        activity.startActivityForResult(intent, REQUEST_ALBUM)
    }
}

package util

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads [source] (a URL string or a content Uri) into this view with Glide, cropped to a circle
 * when [circle] is set. An empty or failed source leaves the view without an image.
 */
fun ImageView.loadImage(source: Any, circle: Boolean = false) {
    // Glide.with(view) ties the load to the view's lifecycle and replaces any earlier load into
    // the same view.
    val request = Glide.with(this).load(source)
    if (circle) {
        request.circleCrop().into(this)
    } else {
        request.into(this)
    }
}

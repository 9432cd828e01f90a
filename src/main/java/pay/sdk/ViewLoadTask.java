/*
 * Shows a loaded bitmap in the ImageLoader's ImageView, or its error resource when loading fails.
 * Both hooks run on the main thread from BitmapLoadTask.onPostExecute and do nothing when no view
 * is set; the failure path also needs a non-zero errorRes.
 */
package pay.sdk;

import android.app.Activity;
import android.graphics.Bitmap;

class ViewLoadTask extends ImageLoader.BitmapLoadTask {
    private final ImageLoader imageLoader;

    ViewLoadTask(ImageLoader imageLoader, Activity activity) {
        imageLoader.super(activity);
        this.imageLoader=imageLoader;
    }

    @Override
    public void onLoadFailed() {
        // errorRes 0 means no error image, so a failed load then leaves the placeholder or the
        // earlier image in place.
        if (ImageLoader.getErrorRes(imageLoader) != 0 && ImageLoader.getImageView(imageLoader) != null) {
            ImageLoader
                    .getImageView(imageLoader)
                    .setImageResource(ImageLoader.getErrorRes(imageLoader));
        }
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        if (ImageLoader.getImageView(imageLoader) != null) {
            ImageLoader
                    .getImageView(imageLoader)
                    .setImageBitmap(bitmap);
        }
    }
}

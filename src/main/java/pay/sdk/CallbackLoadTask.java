/*
 * Adapts an image load to a ResultCallback: a loaded bitmap goes to onSuccess, a failed load to
 * onFailure with code 0 and a null message. Cache lookup and the destroyed-Activity check come
 * from BitmapLoadTask.
 */
package pay.sdk;

import android.app.Activity;
import android.graphics.Bitmap;

import model.ResultCallback;

/**
 * 获取图片并执行回调的任务
 */

class CallbackLoadTask extends ImageLoader.BitmapLoadTask {
    private final ImageLoader imageLoader;
    private final ResultCallback<Bitmap> callback;

    CallbackLoadTask(ImageLoader imageLoader, Activity activity, ResultCallback<Bitmap> callback) {
        // BitmapLoadTask is an inner class, so it needs an ImageLoader instance to be built.
        imageLoader.super(activity);
        this.imageLoader = imageLoader;
        this.callback = callback;
    }

    @Override
    public void onLoadFailed() {
        callback.onFailure(0, null);

    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        callback.onSuccess(bitmap);

    }
}

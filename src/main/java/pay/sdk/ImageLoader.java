/*
 * Loads bitmaps from URLs on background tasks, either into a configured ImageView with placeholder
 * and error images, or into a ResultCallback. Callers get an instance from of, set the view and
 * resource ids with the chained setters, then call display or load. Each call starts a new
 * BitmapLoadTask subclass that checks CacheManager first, downloads on a miss, and caches what it
 * downloaded. ViewLoadTask reads imageView and errorRes when the load finishes, so changing them
 * while a load is running affects where its result goes.
 */
package pay.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import model.ResultCallback;

/**
 * 图片异步加载类
 */
public class ImageLoader {

    public Activity activity;
    public ImageView imageView;//显示ImageView对象
    /**
     * 0 means no placeholder is shown.
     */
    public int placeholderRes;
    public int errorRes;//加载失败时展示的资源图标

    public static ImageLoader of(Activity activity) {
        ImageLoader imageLoader = new ImageLoader();
        imageLoader.attachActivity(activity);

        return imageLoader;
    }

    public final void attachActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 展示图片
     */
    public void display(String url) {
        // The placeholder is set right away on the calling thread, and only when both a resource
        // and a view are present.
        if (placeholderRes != 0 && imageView != null) {
            imageView.setImageResource(placeholderRes);
        }
        // Every call starts its own task and earlier ones are not cancelled, so with repeated
        // calls the view ends up showing whichever download finishes last.
        new ViewLoadTask(this, activity).execute(url);
    }

    /**
     * 获取并执行回调
     */
    public void load(String url, ResultCallback<Bitmap> callback) {
        new CallbackLoadTask(this, activity, callback).execute
                (url);
    }

    public ImageLoader setErrorRes(int errorRes) {
        this.errorRes = errorRes;
        return this;
    }

    public ImageLoader setImageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    public ImageLoader setPlaceholderRes(int r) {
        placeholderRes = r;
        return this;
    }

    public static Bitmap fetchBitmap(String url) {
        return downloadBitmap(url);
    }

    public static ImageView getImageView(ImageLoader loader) {
        return loader.imageView;
    }

    public static int getErrorRes(ImageLoader loader) {
        return loader.errorRes;
    }

    /**
     * 从url处下载图片
     */
    public static Bitmap downloadBitmap(String urlStr) {
        // Returns null on a non-200 status, on any exception, or when BitmapFactory cannot decode
        // the stream; connect and read each time out after 5 seconds.
        Bitmap info = null;
        try {
            URL uri = new URL(urlStr);
            HttpURLConnection con = (HttpURLConnection) uri.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(5 * 1000);
            con.setReadTimeout(5 * 1000);
            con.setRequestProperty("charset", "UTF-8");
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                info = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 基础任务：加载并缓存图片
     */
    public abstract class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

        public WeakReference<Activity> activityRef;

        public BitmapLoadTask(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Bitmap doInBackground(String... strings) {
            String url = strings[0];

            // A cache hit returns at once, with no network access.
            Bitmap cache = CacheManager.get
                    (activityRef.get()).getBitmap(url);
            if (cache != null) {
                return cache;
            }
            Bitmap bitmap = fetchBitmap(url);
            Context context = activityRef.get();
            // Only successful downloads are cached, and only while the Activity is still reachable
            // as a Context.
            if (bitmap != null && context != null) {
                // 4 × 24 × 60 × 60 = 345600, four days when counted in seconds.
                CacheManager.get(context).putBitmap(url, bitmap, 4 * 24 * 60 * 60);
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap s) {
            super.onPostExecute(s);
            // 当前activity被销毁
            if (isCancelled() || activityRef.get() == null
                    || activityRef.get().isDestroyed()) {
                return;
            }
            // A null bitmap, from download or decode failure, goes to onLoadFailed.
            if (s != null) {
                onLoaded(s);
            } else {
                onLoadFailed();
            }
        }

        public abstract void onLoaded(Bitmap bitmap);

        public abstract void onLoadFailed();
    }
}

/*
 * Stand-in for the Qiyu SDK's ImageLoaderListener: how an UnicornImageLoader reports a load.
 */
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface ImageLoaderListener {

    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Throwable e);
}

/*
 * Holds one process-wide AsyncImageLoader behind a lazily built singleton and adapts its callback
 * so results come back with the target ImageView. getInstance builds the instance on the first
 * call using double-checked locking on the class; later calls return it and ignore their Context.
 * display forwards to loadImage and passes the ImageView through to ImageLoadCallback without
 * setting the image itself.
 */
package com.dalterio.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageLoaderManager {

    /**
     * volatile, so a thread that sees a non-null instance also sees its loader fully constructed.
     */
    private volatile static ImageLoaderManager instance;
    private AsyncImageLoader loader;

    private ImageLoaderManager(Context context) {
        loader = new AsyncImageLoader(context);
    }

    public static ImageLoaderManager getInstance(Context context) {
        if (instance == null) {
            return initInstance(context);
        }
        return instance;
    }

    private static ImageLoaderManager initInstance(Context context) {
        synchronized (ImageLoaderManager.class) {
            if (instance == null) {
                instance = new ImageLoaderManager(context);
            }
        }
        return instance;
    }

    static final String IMAGE_FOLDER = "image";

    /**
     * 显示图片
     *
     * @param url       图片地址
     * @param imageView
     * @param callback
     */
    public void display(String url, final ImageView imageView, final ImageLoadCallback callback) {
        // An empty url returns early inside loadImage, so neither callback is ever called.
        loader.loadImage(url, new AsyncImageLoader.LoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap, String url) {
                callback.onLoaded(imageView, bitmap, url);
            }

            @Override
            public void onError(String error, String url) {
                callback.onError(imageView, error, url);
            }
        });
    }

}

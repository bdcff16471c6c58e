package com.dalterio.framework.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载结果回调，由ImageLoaderManager.display在调用线程的looper上回调
 */
public interface ImageLoadCallback {
    /**
     * @param imageView 目标控件，回调方自行设置图片
     * @param bitmap    加载成功的图片
     * @param url       图片地址
     */
    void onLoaded(ImageView imageView, Bitmap bitmap, String url);

    /**
     * @param imageView 目标控件
     * @param msg       失败信息
     * @param url       图片地址
     */
    void onError(ImageView imageView, String msg, String url);
}

/*
 * Switches one ImageView between two icon strings. select and deselect both go through show, which
 * loads URLs asynchronously and resolves other names synchronously to drawables.
 */
package com.dalterio.module.c.pages;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoaderManager;
import com.dalterio.framework.utils.ResourceUtils;

/**
 * 侧边栏菜单项图标的选中与未选中两态。图标为资源名（如 rsdk_fw_more_icon），或服务端下发的
 * 图片地址（http开头，扩展菜单项），空则不变。
 */
public class SelectableIcon {

    private final Activity activity;
    private final ImageView imageView;
    private final String selectedIcon;
    private final String normalIcon;

    public SelectableIcon(Activity activity, ImageView imageView, String selectedIcon, String normalIcon) {
        this.activity = activity;
        this.imageView = imageView;
        this.selectedIcon = selectedIcon;
        this.normalIcon = normalIcon;
    }

    public void select() {
        show(selectedIcon);
    }

    public void deselect() {
        show(normalIcon);
    }

    private void show(String icon) {
        // A missing view or an empty icon leaves the current image as it is.
        if (imageView == null || TextUtils.isEmpty(icon)) {
            return;
        }
        // The prefix test also matches https addresses.
        if (icon.startsWith("http")) {
            ImageLoaderManager.getInstance(activity).display(icon, imageView, new ImageLoadCallback() {
                @Override
                public void onLoaded(ImageView view, Bitmap bitmap, String url) {
                    if (view != null && bitmap != null) {
                        view.setImageBitmap(bitmap);
                    }
                }

                // A failed load is ignored, so the previous image stays.
                @Override
                public void onError(ImageView view, String error, String url) {
                }
            });
        } else {
            int id = ResourceUtils.getDrawableId(icon, activity);
            // An id of 0 means no drawable has that name, so the image is left unchanged.
            if (id != 0) {
                imageView.setImageResource(id);
            }
        }
    }
}

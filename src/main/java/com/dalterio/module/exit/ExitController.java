/*
 * Picks one of three exit dialogs from ExitConfig and turns the user's choice into an
 * RSActionCallback result. startExit stores the callback and then shows a dialog. Each dialog's
 * ExitCallback maps confirm to onSuccess with an empty Bundle, and cancel to onCancel with a fixed
 * message.
 */
package com.dalterio.module.exit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.exit.config.ExitConfig;

public class ExitController {

    public interface ExitCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Set by startExit before any show method runs; the dialog callbacks read it when the user
     * acts.
     */
    private RSActionCallback callback;
    private Context context;

    public ExitController(Context context) {
        this.context = context;
    }

    private void showExitConfirm() {
        ExitDialog dialog = new ExitDialog(context, new ExitCallback() {
            @Override
            public void onConfirm() {
                callback.onSuccess(new Bundle());
            }

            @Override
            public void onCancel() {
                callback.onCancel("取消退出！");
            }
        });
        dialog.showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
    }

    private void showRecommendExit() {
        ExitRecommendDialog dialog = new ExitRecommendDialog(context, new ExitCallback() {
            @Override
            public void onConfirm() {
                callback.onSuccess(new Bundle());
            }

            @Override
            public void onCancel() {
                callback.onCancel("取消退出！");
            }
        });

        dialog.showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
    }

    private void showSimpleExit() {
        com.dalterio.module.common.ExitDialog dialog = new com.dalterio.module.common.ExitDialog(context, new ExitCallback() {
            @Override
            public void onConfirm() {
                callback.onSuccess(new Bundle());
            }

            @Override
            public void onCancel() {
                callback.onCancel("取消退出！");
            }
        });
        dialog.dimEnabled(true).show();
    }

    /**
     * An empty dialogType shows the simple dialog. "normal" needs an image URL, a download URL and
     * at least three normal items, and "game" needs at least one game item; if these are missing,
     * the simple dialog is shown. Any other non-empty type shows nothing and leaves the callback
     * uncalled.
     */
    public void startExit(RSActionCallback callback) {
        this.callback = callback;
        if (TextUtils.isEmpty(ExitConfig.dialogType)) {
            showSimpleExit();
            return;
        }
        if (ExitConfig.dialogType.equals("normal")) {
            if (TextUtils.isEmpty(ExitConfig.imageUrl)
                    || TextUtils.isEmpty(ExitConfig.downloadUrl)
                    || ExitConfig.normalItems == null
                    || ExitConfig.normalItems.size() < 3) {
                showSimpleExit();
                return;
            }
            showExitConfirm();
        } else if (ExitConfig.dialogType.equals("game")) {
            if (ExitConfig.gameItems == null || ExitConfig.gameItems.isEmpty()) {
                showSimpleExit();
                return;
            }
            showRecommendExit();
        }
    }

    public void onFinish() {
    }

}

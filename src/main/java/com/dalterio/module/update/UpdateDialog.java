/*
 * Dialog that offers an app update and downloads the package in place. onCreateView inflates the
 * layout, looks up its views by resource name and sets cancelability from forceUpdate.
 * setUiBeforeShow then shows the prompt and wires the buttons. Confirm runs checkWifiAndDownload,
 * which asks before downloading over a non-WIFI network, and startDownload drives
 * OpenDownloadUtils, switching between the prompt and progress layouts and installing the file
 * when it finishes. Dismissing the dialog notifies the caller and pauses the download for the url.
 */
package com.dalterio.module.update;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.common.CommonDialogs;
import com.dalterio.open.main.OpenDownloadUtils;

import java.io.File;

/**
 * 更新操作
 * 1、进度条更新
 */
public class UpdateDialog extends BaseDialog<UpdateDialog> {

    public final static String TAG = "Update";

    /**
     * When true, the user can't back out: the cancel button is hidden, back and outside taps are
     * ignored, and network and failure prompts offer only a confirm that continues the download.
     */
    private boolean forceUpdate;
    private Button confirmButton, cancelButton;
    private TextView contentText;
    private String content;
    private String downloadUrl;
    private LinearLayout contentLayout;
    private RelativeLayout normalLayout, loadingLayout;
    private ProgressBar progressBar;
    private TextView speedText, processText;
    private DismissCallback dismissCallback;

    /**
     * url and desc may be empty. An empty url skips the pause on dismiss, and an empty desc keeps
     * the layout's own text.
     */
    public UpdateDialog(Context context, boolean force, String url, String desc, DismissCallback callback) {
        super(context, true);
        this.dismissCallback = callback;
        this.forceUpdate = force;
        this.content = desc;
        this.downloadUrl = url;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_common_update_dialog", mContext), null);
        contentLayout = view.findViewById(ResourceUtils.getId("rsdk_common_tl_content_rl", mContext));
        contentText = view.findViewById(ResourceUtils.getId("rsdk_common_u_content_tv", mContext));
        normalLayout = view.findViewById(ResourceUtils.getId("rsdk_common_u_normal_rl", mContext));
        loadingLayout = view.findViewById(ResourceUtils.getId("rsdk_common_u_loading_rl", mContext));
        confirmButton = view.findViewById(ResourceUtils.getId("rsdk_common_u_confirm_btn", mContext));
        cancelButton = view.findViewById(ResourceUtils.getId("rsdk_common_u_cancel_btn", mContext));
        progressBar = view.findViewById(ResourceUtils.getId("rsdk_common_u_loading_pb", mContext));
        speedText = view.findViewById(ResourceUtils.getId("rsdk_common_u_speed_tv", mContext));
        processText = view.findViewById(ResourceUtils.getId("rsdk_common_u_process_tv", mContext));
        if (forceUpdate) {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } else {
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        }
        // Runs on every dismissal, whether from the cancel button, back, an outside tap or a
        // dismiss() call in this class, so leaving the dialog always pauses the download for a
        // non-empty url.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
                if (!TextUtils.isEmpty(downloadUrl)) {
                    OpenDownloadUtils.getInstance().pause(downloadUrl);
                }
            }
        });
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // Relies on the views assigned in onCreateView, so it must run after it. It starts from
        // the prompt layout with the progress layout hidden.
        normalLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (forceUpdate) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkWifiAndDownload();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * wifi检测
     */
    private void checkWifiAndDownload() {
        // Resets to the prompt layout first, because a retry after a failed download also comes
        // through here.
        normalLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        String netType = FileUtils.getNetworkType(mContext);
        // Only an exact "WIFI" network type downloads straight away, and any other value prompts
        // first. A forced update shows a single-button tip whose confirm downloads. An optional
        // update shows a confirm dialog whose cancel closes this dialog.
        if (!netType.equals("WIFI")) {
            if (forceUpdate) {
                InputUtils.showTipDialog(mContext, mContext.getString(ResourceUtils.getStringId("rsdk_common_not_wifi_type_download_tips", mContext)), new CommonDialogs.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        startDownload();
                    }
                });
            } else {
                InputUtils.showConfirmDialog(mContext, true, mContext.getString(ResourceUtils.getStringId("rsdk_common_not_wifi_type_download_tips", mContext)), new CommonDialogs.ConfirmCallback() {
                    @Override
                    public void onCancel() {
                        dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        startDownload();
                    }
                });
            }
        } else {
            startDownload();
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // The local file name is derived from the url; only a url ending in "/" gets a
        // time-stamped name.
        final String fileName = UpdateUtils.getApkFileName(mContext, downloadUrl);
        LogUtils.log(TAG, "startDownload. fileName --> " + fileName);
        OpenDownloadUtils.getInstance().download(mContext, fileName, downloadUrl, new OpenDownloadUtils.OpenDownLoadCallBack() {
            @Override
            public void onStart() {
                LogUtils.log(TAG, "onStart.");
                // The progress layout replaces the prompt only once the download reports that it
                // has started.
                normalLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(File successFile) {
                LogUtils.log(TAG, "onSuccess. file --> " + successFile.getAbsolutePath());
                normalLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                // The prompt layout is shown again and the finished file is handed to the system
                // installer. The dialog itself is not dismissed here.
                UpdateUtils.installApk(mContext, successFile);
            }

            @Override
            public void onLoading(long current, long total, long speed, float percent) {
                LogUtils.log(TAG, "onLoading. \ncurrent --> " + current + "\ntotal --> " + total + "\nspeed --> " + speed + "\npercent --> " + percent);
                // percent is cut to an int, so 42.9 shows as 42. Speed and sizes go through
                // formatSize, so 1536 bytes per second reads "1KB/S".
                progressBar.setProgress((int) percent);
                speedText.setText(UpdateUtils.formatSize(speed) + "/S");
                processText.setText(UpdateUtils.formatSize(current) + "/" + UpdateUtils.formatSize(total));
            }

            @Override
            public void onFail(String msg) {
                LogUtils.log(TAG, "onFail. message --> " + msg);
                // Every failure offers a retry through checkWifiAndDownload, which repeats the
                // network check. Only the optional update also lets the user close the dialog.
                if(forceUpdate) {
                    InputUtils.showTipDialog(mContext, "游戏包下载异常，请重新下载！", new CommonDialogs.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            checkWifiAndDownload();
                        }
                    });
                } else {
                    InputUtils.showConfirmDialog(mContext, true, "游戏包下载异常，请重新下载！", new CommonDialogs.ConfirmCallback() {
                        @Override
                        public void onCancel() {
                            dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            checkWifiAndDownload();
                        }
                    });
                }
            }
        });
    }

    /**
     * Called on each dismissal, before the download for the url is paused.
     */
    public interface DismissCallback {
        void onDismiss();
    }

}

/*
 * Lets a page loaded in a WebView call into the app from JavaScript. Through it the page can read
 * device identifiers, check whether an app is installed or launch it, open the browser, dialer or
 * template web screen, start a share, show toasts and open another app's gift page with signed
 * account parameters. Methods that return a value answer synchronously on the calling thread. Most
 * actions that start activities or show UI are posted to a Handler bound to the main looper. Most
 * actions catch their own exceptions and only print them, so the page never sees an error.
 */
package com.dalterio.framework.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.info.DeviceInfo;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.share.RastarShareCore;
import com.dalterio.module.share.bean.RastarShareParams;
import com.dalterio.module.share.callback.RSShareResultCallback;

import java.util.HashMap;

/**
 * Description:通用sdk jsbridge
 */
public abstract class CommonWebBridge {

    /**
     * Log tag that printLog passes to LogUtils for every bridge call.
     */
    static final String TAG = "web-interface";

    protected Context mContext;
    /**
     * Created on the main looper in the constructor, so posted runnables run on the UI thread
     * whatever thread the JavaScript call arrives on.
     */
    protected Handler mHandler;

    public CommonWebBridge(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 复制文案，目前不做任何处理
     */
    @JavascriptInterface
    public void copyText(String text) {
        printLog("copyText do. text --> " + text);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 获取设备IMEI号
     */
    @JavascriptInterface
    public String getDeviceIMEI() {
        printLog("getDeviceIMEI do.");
        // Any exception from DeviceInfo is swallowed and returned as an empty string, so
        // JavaScript cannot tell a failure from a missing value.
        try {
            return DeviceInfo.getInstance().getImei(mContext);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取设备Mac码
     */
    @JavascriptInterface
    public String getMacAddress() {
        printLog("getMacAddress do.");
        // Uses the same empty-string fallback on failure as getDeviceIMEI.
        try {
            return DeviceInfo.getInstance().getMacAddress(mContext);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 安装apk
     * @param path  apk地址
     */
    @JavascriptInterface
    public void installApp(final String path) {
        printLog("installApp do. path --> " + path);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The path is parsed as a URI with no scheme added, so a bare file path goes
                    // through without one; the MIME type routes the intent to the package
                    // installer.
                    intent.setDataAndType(Uri.parse(path), "application/vnd.android.package-archive");
                    // NEW_TASK lets the activity start even when mContext is not an Activity
                    // context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 检测APP应用是否安装
     * @param packageName 包名
     * @return true or false
     */
    @JavascriptInterface
    public String isAppInstalled(String packageName) {
        printLog("isAppInstalled do. packageName --> " + packageName);
        try {
            PackageManager manager = mContext.getPackageManager();
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // the catch below maps that to "false"; the result is a string because it goes back to
            // JavaScript.
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            return info == null ? "false" : "true";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "false";
        }
    }

    /**
     * 传值加入QQ交流群
     * @param key     加群key
     */
    @JavascriptInterface
    public void joinQQGroup(final String key) {
        printLog("joinQQGroup do. key --> " + key);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from FileUtils is printed and dropped, so the page gets no
                    // signal of failure.
                    FileUtils.joinQQGroup(mContext, key);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 唤起已安装app
     *
     * @param packageName 包名
     */
    @JavascriptInterface
    public void launchApp(final String packageName) {
        printLog("launchApp do. packageName --> " + packageName);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // getLaunchIntentForPackage returns null when the package is missing or has no
                    // launch activity; that case is left to the catch below.
                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                    mContext.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 打开浏览器
     *
     * @param url 打开url
     */
    @JavascriptInterface
    public void openBrowser(final String url) {
        printLog("openBrowser do. url --> " + url);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null or empty url is ignored without telling the page.
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 打开拨号界面
     *
     * @param phoneNumber 电话号码
     */
    @JavascriptInterface
    public void openPhone(final String phoneNumber) {
        printLog("openPhone do. phoneNumber --> " + phoneNumber);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The number is appended to "tel:" unchanged; for example, "12345" becomes
                    // "tel:12345". ACTION_DIAL only fills in the dialer and does not place the
                    // call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 打开QQ客户端
     *
     * @param qqNumber QQ号码
     */
    @JavascriptInterface
    public void openQQ(final String qqNumber) {
        printLog("openQQ do. qqNumber --> " + qqNumber);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Launches a fixed client package; qqNumber is only logged and is not passed
                    // on.
                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
                    try {
                        // A null intent means the client is not installed, so a toast is shown
                        // instead of starting anything.
                        if (intent != null) {
                            mContext.startActivity(intent);
                        } else {
                            ToastUtils.showShort(mContext, "手机未安装QQ！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 唤起分享
     *
     * @param title 标题
     * @param description 描述
     * @param webpageUrl  链接
     */
    @JavascriptInterface
    public void openShareAction(final String title,final String description, final String webpageUrl) {
        printLog("openPlatformShare do.-->title:"+title +" description:"+description +" webpageUrl:"+webpageUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Title, description and webpageUrl must all be non-empty; otherwise nothing
                    // is shared and the page is not told why.
                    if (!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(description)&&!TextUtils.isEmpty(webpageUrl)) {
                        RastarShareParams shareParams = new RastarShareParams()
                                .setTitle(title)
                                .setDescription(description)
                                .setWebpageUrl(webpageUrl);
                        // The share result is only logged; neither success nor the failure reason
                        // reaches the page.
                        RastarShareCore.getInstance().oneKeyShare(mContext, shareParams, new RSShareResultCallback() {
                            @Override
                            public void onSuccess() {
                                printLog("分享成功");
                            }

                            @Override
                            public void onFail(String reason) {
                                printLog("分享失败");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 使用外跳模板打开公共页面
     *
     * @param url 打开url
     */
    @JavascriptInterface
    public void openTemplate(final String url) {
        printLog("openTemplate do. url --> " + url);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent();
                        // The started screen receives the url under the key "webUrl" and a fixed
                        // "web_type" marker; changing these keys changes what that activity reads.
                        intent.putExtra("webUrl", url);
                        intent.putExtra("web_type", "web_type_common");
                        intent.setClass(mContext, CommonWebActivity.class);
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 打开微信
     *
     * @param wxNumber 微信号
     */
    @JavascriptInterface
    public void openWechat(final String wxNumber) {
        printLog("openWechat do. wxNumber --> " + wxNumber);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Like openQQ, this launches a fixed client package and shows a toast when it
                    // is missing; wxNumber is only logged.
                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    try {
                        if (intent != null) {
                            mContext.startActivity(intent);
                        } else {
                            ToastUtils.showShort(mContext, "手机未安装微信！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logging hook shared by all bridge methods; it is protected so subclasses log under the same
     * TAG.
     */
    protected void printLog(String msg) {
        LogUtils.log(TAG, msg);
    }

    /**
     * 显示toast
     *
     * @param msg toast内容
     */
    @JavascriptInterface
    public void showToast(final String msg) {
        printLog("showToast do. msg --> " + msg);
        // Posted to the main thread because a Toast needs a Looper thread. Unlike the other posted
        // actions, this one has no catch.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(mContext, msg);
            }
        });
    }

    /**
     * Runs directly on the JavaScript calling thread, not through mHandler.
     */
    @JavascriptInterface
    public void startRSClientGiftDetails(String clientPackageName,String className,String giftId,String gameId){
        try {
            String accessToken = ActivityUtils.getAccessToken(mContext);
            String cchId = ActivityUtils.getChannelId(mContext);
            String appId = ActivityUtils.getAppId(mContext);
            String mdId = ActivityUtils.getMediaId(mContext);
            // The timestamp is turned into a string once, so the signed value and the "tm" extra
            // are identical.
            String timeStr = TimeUtils.getTimestamp() + "";
            // The signed map holds exactly the five values that are later put into the intent;
            // gift_id, game_id and source_type are not part of the signature.
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("access_token", accessToken);
            paramsMap.put("cch_id", cchId);
            paramsMap.put("app_id", appId);
            paramsMap.put("md_id", mdId);
            paramsMap.put("tm", timeStr);
            // 用应用key对参数签名
            String signStr = UrlBuilder.buildSign(paramsMap, AppKeyProvider.getInstance().getAppKey(mContext));
            Intent intent = new Intent();
            // Targets an explicit component named by the page. If that app or class does not
            // exist, startActivity throws and the catch below prints the error.
            intent.setClassName(clientPackageName,className);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("gift_id", giftId);
            intent.putExtra("game_id", gameId);
            intent.putExtra("source_type", "RS_SDK");//通过RS_SDK打开
            intent.putExtra("access_token", accessToken);
            intent.putExtra("cch_id", cchId);
            intent.putExtra("app_id", appId);
            intent.putExtra("md_id", mdId);
            intent.putExtra("tm", timeStr);
            intent.putExtra("sign", signStr);
            mContext.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

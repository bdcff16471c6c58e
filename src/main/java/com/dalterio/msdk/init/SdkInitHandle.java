/*
 * Runs SDK start-up by fetching an init response over HTTP, switching between two server domains
 * and then falling back to cached data, and turning the JSON into a ConfigResponse whose parts are
 * pushed into shared holders. A run starts with dealInitFlow, which sets a static guard and may
 * show a splash. A separate call to requestInit sends the request, and failed attempts go through
 * retryInit. The response text then goes to onInitContent, which either parses it at once or
 * leaves parsing to the splash dialog's callback after a minimum display time. Parsing continues
 * through parseInitResponse, parseInitData, handleUpdateConfig, handleLoginConfig and
 * handleInitData, which ends with InitCallback.onInitComplete. The static fields (initStarted,
 * splashAllowed, initContent, splashStartTime, apiMap) are shared by every instance, and
 * parseApiList is a separate static parser that fills apiMap.
 */
package com.dalterio.msdk.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.info.DeviceInfo;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiMapHolder;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.config.BallImageConfig;
import com.dalterio.framework.http.HttpUtils;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.utils.ConfigDecryptor;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.ThreadPool;
import com.dalterio.module.common.CommonCallbacks;
import com.dalterio.module.common.SplashDialog;
import com.dalterio.module.config.model.ActivityConfig;
import com.dalterio.module.config.model.ApiConfig;
import com.dalterio.module.config.model.AppConfig;
import com.dalterio.module.config.model.CaptchaApi;
import com.dalterio.module.config.model.ConfigResponse;
import com.dalterio.module.config.model.DialogConfig;
import com.dalterio.module.config.model.FloatLogoConfig;
import com.dalterio.module.config.model.InitDialogConfig;
import com.dalterio.module.config.model.LogApi;
import com.dalterio.module.config.model.LoginPanelsConfig;
import com.dalterio.module.config.model.PayApi;
import com.dalterio.module.config.model.SkinConfig;
import com.dalterio.module.config.model.TopScrollConfig;
import com.dalterio.module.config.model.UpdateConfig;
import com.dalterio.module.config.model.UserApi;
import com.dalterio.module.config.model.WebPageConfig;
import com.dalterio.module.datacollect.model.ErrorInfoBuilder;
import com.dalterio.module.service.model.ChannelApi;
import com.dalterio.module.service.model.FreezeApi;
import com.dalterio.module.service.model.KfServiceApi;
import com.dalterio.module.service.model.NetworkConfig;
import com.dalterio.module.service.model.ReportApi;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.update.UpdateUtils;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.model.MUmengConfig;
import com.dalterio.msdk.model.MacBean;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.open.common.AppUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps the context, the app and device beans and the two callbacks for one init
 * run. Because the guard, splash and last-response fields are static, a second instance sees the
 * state left by the first: it cannot start while initStarted is true, and it cannot show a splash
 * once splashAllowed is false.
 */
public class SdkInitHandle {
    private static final String TAG = "SdkInitHandle";
    /**
     * Cleared by the first dealInitFlow call that gets past the appBean check, whether or not a
     * splash was actually shown. After that no later call shows a splash unless something sets
     * this back to true.
     */
    public static boolean splashAllowed = true;
    private static final int MAX_RETRY_COUNT = 2;
    private int retryCount = 0;
    public static long splashStartTime;
    /**
     * Minimum time in milliseconds that the splash stays visible once a response has arrived.
     * onInitContent measures it against splashStartTime and delays the dismissal by whatever
     * remains.
     */
    private static final int SPLASH_MIN_DURATION_MS = 2000;
    /**
     * Holds the latest raw response text. It is static so the splash dialog's callback, which
     * reads it when the callback runs rather than when the callback is built, parses whatever
     * onInitContent stored last. It starts empty, so parsing before any response arrives goes to
     * the failure branch of parseInitResponse.
     */
    private static String initContent = "";
    private Context context;
    private AppBean appBean;
    private MacBean macBean;
    private SJoyMsdkCallback sdkCallback;
    private InitCallback initCallback;
    private SplashDialog splashDialog;
    /**
     * Bound to the main looper, so the delayed dismissal that onInitContent posts always runs on
     * the UI thread, whichever thread delivered the HTTP response.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static guard checked by dealInitFlow. Once set it stays true, even after a failed run, until
     * setInitStarted(false) clears it.
     */
    private static boolean initStarted = false;
    /**
     * api集合
     */
    public static HashMap<String, String> apiMap = new HashMap<>();

    /**
     * Only stores the references and checks nothing. A null appBean is caught later by
     * dealInitFlow, which reports it through sdkCallback.
     */
    public SdkInitHandle(Context context, AppBean appBean, MacBean macBean, SJoyMsdkCallback sdkCallback, InitCallback initCallback) {
        this.context = context;
        this.appBean = appBean;
        this.macBean = macBean;
        this.sdkCallback = sdkCallback;
        this.initCallback = initCallback;
    }

    /**
     * The only way to clear the static guard so that dealInitFlow can run again, for example after
     * a failed start.
     */
    public static void setInitStarted(boolean started) { initStarted = started; }

    /**
     * A missing macBean counts as splash off. Any non-zero showSplash value, not just 1, turns the
     * splash on.
     */
    private boolean isSplashEnabled() {
        return macBean != null && macBean.getShowSplash() != 0;
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so both the delayed
     * runnable and handleInitData can call it without checking first.
     */
    private void dismissSplash() {
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
        }
    }

    /**
     * Creates the dialog only once and reuses it on later calls. In the splash path, the dialog's
     * callback is where the response gets parsed, because onInitContent then only schedules the
     * dismissal and does not call parseInitResponse itself.
     */
    private void showSplash() {
        if (!isSplashEnabled()) return;
        if (splashDialog == null) {
            // The lambda reads the static initContent when it runs, not when it is created, so it
            // sees the response that onInitContent stored after the dialog was built.
            splashDialog = new SplashDialog(context, () -> parseInitResponse(initContent));
        }
        try {
            if (!splashDialog.isShowing()) {
                splashDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logError(e.toString());
        }
        // splashStartTime marks when the splash was shown, so onInitContent can keep it up for
        // the minimum duration.
        splashStartTime = System.currentTimeMillis();
    }

    /**
     * Start-of-run check. It sets the static guard, fails fast when no app configuration was
     * loaded, and may show the splash. It does not send the init request; requestInit is public
     * and must be called separately for the network step to happen.
     */
    public void dealInitFlow(boolean splashEnabled) {
        if (initStarted) return;
        // Set before the appBean check, so even a run that fails here blocks every later call
        // until setInitStarted(false).
        initStarted = true;
        logError("dealInitFlow do. appKey --> " + AppKeyProvider.getInstance().getAppKey(context));
        if (appBean == null) {
            logError("dealInitFlow, init fail. --> 初始化失败，请检查sjoys_app.ini相关配置！");
            sdkCallback.onInitFail("初始化失败，请检查sjoys_app.ini相关配置！");
            return;
        }
        // A splash needs three things: the caller's flag, the static splashAllowed, and, checked
        // inside showSplash, a non-zero showSplash value on macBean.
        if (splashEnabled && splashAllowed) {
            showSplash();
        }
        // Cleared even when no splash was shown, so only the first call that gets past the appBean
        // check can ever show one.
        splashAllowed = false;
    }

    /**
     * Last step of the chain, in two independent blocks. The first decrypts the encrypted config
     * with ConfigDecryptor and sets the special-device flag from its id field; any exception there
     * is only printed and leaves that flag as it was. The second pushes the response into the
     * shared holders, hides the splash and fires onInitComplete. An exception in the second block
     * records a format error and calls onInitFail instead.
     */
    private void handleInitData(ConfigResponse configResponse) {
        try {
            String encryptedConfig = configResponse.getEncryptedConfig();
            String configJson = ConfigDecryptor.decrypt(context, encryptedConfig);
            JSONObject json = new JSONObject(configJson);
            String device = JsonUtils.getString(json, "id");
            // An exact, case-sensitive match against a fixed id. Any other value sets the flag to
            // false.
            if ("JkRxRKO1".equals(device)) {
                ActivityUtils.setSpecialDevice(context, true);
            } else {
                ActivityUtils.setSpecialDevice(context, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The order matters: the holders are filled before onInitComplete, so listeners already
        // see the new APIs and URLs. If any step here throws, the steps after it, onInitComplete
        // included, are skipped.
        try {
            MUmengConfig.initLoginPanelsConfig(context, configResponse);
            BallImageConfig.saveConfig(configResponse, context);
            // The map comes from the response's getApiMap, not from this class's static apiMap
            // field, which only parseApiList fills.
            ApiMapHolder.setApiMap(configResponse.getApiMap());
            ApiUrlHolder.setUrlMap(configResponse.getUrlMap());
            dismissSplash();
            initCallback.onInitComplete();
        } catch (Exception e) {
            logError("sdk init fail. api data parse exception --> " + e.toString());
            // Records a response format error against the init endpoint before the caller is told
            // through onInitFail.
            TrackReporter.reportResponseFormatError(context, "https://gamesdk.vendor.example/sdk/v1/init");
            sdkCallback.onInitFail("sdk init fail. api data parse exception --> " + e.toString());
        }
    }


    /**
     * Maps the inner data JSON onto a ConfigResponse one section at a time. It returns null only
     * for empty input. Values are set on response as each section is reached, and most sections
     * are attached only in the block near the end. A JSONException part way through is logged, and
     * the partly filled response is still returned, so callers cannot tell a clean parse from a
     * partial one by null.
     */
    private ConfigResponse parseInitData(String data) {
        if (TextUtils.isEmpty(data)) return null;
        ConfigResponse response = new ConfigResponse();
        try {
            // 解析最外层
            JSONObject jsonObject = new JSONObject(data);
            // 解析web_page
            JSONObject webPageObject = JsonUtils.getJsonObject(jsonObject, "web_page");
            WebPageConfig webPageConfig = new WebPageConfig();
            webPageConfig.setUcenter(JsonUtils.getString(webPageObject, "ucenter"));
            webPageConfig.setGfDisplay(JsonUtils.getString(webPageObject, "gf_display"));
            webPageConfig.setUserAgreement(JsonUtils.getString(webPageObject, "user_agreement"));
            webPageConfig.setPrivateProtocol(JsonUtils.getString(webPageObject, "private_protocal"));
            webPageConfig.setFindPwd(JsonUtils.getString(webPageObject, "find_pwd"));
            webPageConfig.setKf(JsonUtils.getString(webPageObject, "kf"));
            webPageConfig.setKfDisplay(JsonUtils.getString(webPageObject, "kf_display"));
            webPageConfig.setOldKf(JsonUtils.getString(webPageObject, "old_kf"));
            webPageConfig.setVisitorPermanent(JsonUtils.getString(webPageObject, "visitor_permanent"));
            webPageConfig.setHelp(JsonUtils.getString(webPageObject, "help"));
            webPageConfig.setLtDisplay(JsonUtils.getString(webPageObject, "lt_display"));
            webPageConfig.setStrategy(JsonUtils.getString(webPageObject, "strategy"));
            webPageConfig.setMsgDisplay(JsonUtils.getString(webPageObject, "msg_display"));
            webPageConfig.setGameCenter(JsonUtils.getString(webPageObject, "game_center"));
            webPageConfig.setUserConfirm(JsonUtils.getString(webPageObject, "user_confirm"));
            webPageConfig.setH5sdk(JsonUtils.getString(webPageObject, "h5sdk"));
            webPageConfig.setPay(JsonUtils.getString(webPageObject, "pay"));
            webPageConfig.setKIssuePage(JsonUtils.getString(webPageObject, "k_issue_page"));
            webPageConfig.setVipLivechatPage(JsonUtils.getString(webPageObject, "vip_livechat_page"));
            webPageConfig.setErrorWebReportPage(JsonUtils.getString(webPageObject, "error_web_report_page"));
            webPageConfig.setCouponDisplay(JsonUtils.getString(webPageObject, "coupon_display"));
            webPageConfig.setOutsideCaptchaWebpage(JsonUtils.getString(webPageObject, "outside_captcha_webpage"));
            webPageConfig.setRealNameCertification(JsonUtils.getString(webPageObject, "real_name_certification"));
            webPageConfig.setPersonalInfoCollectionUsagePage(JsonUtils.getString(webPageObject, "personal_info_collection_usage_page"));
            webPageConfig.setGiftCodeDisplay(JsonUtils.getString(webPageObject, "gift_code_display"));
            String vip = JsonUtils.getString(webPageObject, "vip");
            // Kept only when it starts with "http"; otherwise it is stored as an empty string. For
            // example, a full web address is kept, while a relative value such as /vip becomes
            // empty.
            webPageConfig.setVip(TextUtils.isEmpty(vip) || !vip.startsWith("http") ? "" : vip);
            webPageConfig.setSdkClientProtocol(JsonUtils.getString(webPageObject, "sdk_client_protocol"));
            webPageConfig.setLogoutAccountPage(JsonUtils.getString(webPageObject, "logout_account_page"));

            // 解析Api
            JSONObject apiObject = JsonUtils.getJsonObject(jsonObject, "api");
            // The api section is split into eight typed groups, each read from its own nested
            // object under api. parseApiList reads the same groups from an apiList object instead.
            ApiConfig apiConfig = new ApiConfig();
            LogApi logApi = new LogApi();
            UserApi userApi = new UserApi();
            PayApi payApi = new PayApi();
            CaptchaApi captchaApi = new CaptchaApi();
            FreezeApi freezeApi = new FreezeApi();
            ReportApi reportApi = new ReportApi();
            ChannelApi channelApi = new ChannelApi();
            KfServiceApi kfServiceApi = new KfServiceApi();

            // 解析log
            JSONObject logObject = JsonUtils.getJsonObject(apiObject, "log");
            logApi.setDevice(JsonUtils.getString(logObject, "device"));
            logApi.setRole(JsonUtils.getString(logObject, "role"));
            logApi.setLogin(JsonUtils.getString(logObject, "login"));
            logApi.setRunLog(JsonUtils.getString(logObject, "run_log"));
            logApi.setRunEx(JsonUtils.getString(logObject, "run_ex"));
            logApi.setNodeLog(JsonUtils.getString(logObject, "node_log"));

            // 解析user
            JSONObject userObject = JsonUtils.getJsonObject(apiObject, "user");
            userApi.setLogin(JsonUtils.getString(userObject, "login"));
            userApi.setCchLogin(JsonUtils.getString(userObject, "cch_login"));
            userApi.setAccountReg(JsonUtils.getString(userObject, "account_reg"));
            userApi.setMobileReg(JsonUtils.getString(userObject, "mobile_reg"));
            userApi.setGetUser(JsonUtils.getString(userObject, "get_user"));
            userApi.setGetUname(JsonUtils.getString(userObject, "get_uname"));
            userApi.setMobileVcode(JsonUtils.getString(userObject, "mobile_vcode"));
            userApi.setCheckMobile(JsonUtils.getString(userObject, "check_mobile"));
            userApi.setEmailVcode(JsonUtils.getString(userObject, "email_vcode"));
            userApi.setUserSms(JsonUtils.getString(userObject, "user_sms"));
            userApi.setRoleCreTime(JsonUtils.getString(userObject, "role_cre_time"));
            userApi.setPushMsg(JsonUtils.getString(userObject, "push_msg"));
            userApi.setCheckActive(JsonUtils.getString(userObject, "check_active"));
            userApi.setDoActive(JsonUtils.getString(userObject, "do_active"));
            userApi.setServiceTime(JsonUtils.getString(userObject, "service_time"));
            userApi.setEncodeSTime(JsonUtils.getString(userObject, "encode_s_time"));
            userApi.setConfirmInfo(JsonUtils.getString(userObject, "confirm_info"));
            userApi.setBindId(JsonUtils.getString(userObject, "bind_id"));
            userApi.setBindMobile(JsonUtils.getString(userObject, "bind_mobile"));
            userApi.setChangeMobile(JsonUtils.getString(userObject, "change_mobile"));
            userApi.setBindEmail(JsonUtils.getString(userObject, "bind_email"));
            userApi.setChangeEmail(JsonUtils.getString(userObject, "change_email"));
            userApi.setGetBindInfo(JsonUtils.getString(userObject, "get_bind_info"));
            userApi.setFindPwd(JsonUtils.getString(userObject, "find_pwd"));
            userApi.setAvatarList(JsonUtils.getString(userObject, "avatar_list"));
            userApi.setUpAvatar(JsonUtils.getString(userObject, "up_avatar"));
            userApi.setUpNickname(JsonUtils.getString(userObject, "up_nickname"));
            userApi.setGetUserInfoByUid(JsonUtils.getString(userObject, "get_user_info_by_uid"));
            userApi.setGetExtraInfo(JsonUtils.getString(userObject, "get_extra_info"));
            userApi.setVipInfo(JsonUtils.getString(userObject, "vip_info"));
            userApi.setScoreLog(JsonUtils.getString(userObject, "score_log"));
            userApi.setSignIn(JsonUtils.getString(userObject, "sign_in"));
            userApi.setIsSign(JsonUtils.getString(userObject, "is_sign"));
            userApi.setVisToMob(JsonUtils.getString(userObject, "vis_to_mob"));
            userApi.setVisToAcc(JsonUtils.getString(userObject, "vis_to_acc"));
            userApi.setUpPwd(JsonUtils.getString(userObject, "up_pwd"));
            userApi.setChPwd(JsonUtils.getString(userObject, "ch_pwd"));
            userApi.setUpSex(JsonUtils.getString(userObject, "up_sex"));
            userApi.setUpBir(JsonUtils.getString(userObject, "up_bir"));
            userApi.setUpArea(JsonUtils.getString(userObject, "up_area"));
            userApi.setChVcode(JsonUtils.getString(userObject, "ch_vcode"));
            userApi.setWebsocket(JsonUtils.getString(userObject, "websocket"));
            userApi.setWsConnect(JsonUtils.getString(userObject, "ws_connect"));
            userApi.setWsToken(JsonUtils.getString(userObject, "ws_token"));
            userApi.setIdentifyReport(JsonUtils.getString(userObject, "identify_report"));
            userApi.setQueryBind(JsonUtils.getString(userObject, "query_bind"));
            userApi.setThirdLogin(JsonUtils.getString(userObject, "third_login"));
            userApi.setThirdBind(JsonUtils.getString(userObject, "third_bind"));
            userApi.setThirdUnbind(JsonUtils.getString(userObject, "third_unbind"));
            userApi.setCheckEmptyPwd(JsonUtils.getString(userObject, "check_empty_pwd"));
            userApi.setThirdBindInfo(JsonUtils.getString(userObject, "third_bind_info"));
            userApi.setIdDeviceCheck(JsonUtils.getString(userObject, "id_device_check"));
            userApi.setIdVerify(JsonUtils.getString(userObject, "id_verify"));
            userApi.setIdBlacklistCheck(JsonUtils.getString(userObject, "id_blacklist_check"));
            userApi.setUnderageTips(JsonUtils.getString(userObject, "underage_tips"));
            userApi.setZxbVerifyCheck(JsonUtils.getString(userObject, "zxb_verify_check"));

            userApi.setOneClickLogin(JsonUtils.getString(userObject, "one_click_login"));
            userApi.setSmsLogin(JsonUtils.getString(userObject, "sms_login"));
            userApi.setToken(JsonUtils.getString(userObject, "token"));
            userApi.setBeforeLogin(JsonUtils.getString(userObject, "before_login"));
            userApi.setIsMobileValid(JsonUtils.getString(userObject, "is_mobile_valid"));
            userApi.setCheckRegState(JsonUtils.getString(userObject, "check_reg_state"));
            userApi.setKfvipClientWssConnect(JsonUtils.getString(userObject, "kfvip_client_wss_connect"));
            userApi.setRefreshUserToken(JsonUtils.getString(userObject, "refresh_user_token"));

            // 解析Pay
            JSONObject payObject = JsonUtils.getJsonObject(apiObject, "pay");
            payApi.setPaycenter(JsonUtils.getString(payObject, "paycenter"));
            payApi.setCreateOrder(JsonUtils.getString(payObject, "create_order"));
            payApi.setCchCreateOrder(JsonUtils.getString(payObject, "cch_create_order"));
            payApi.setBsPayNotify(JsonUtils.getString(payObject, "bs_pay_notify"));

            // 解析captcha
            JSONObject captchaObject = JsonUtils.getJsonObject(apiObject, "captcha");
            captchaApi.setCaptInit(JsonUtils.getString(captchaObject, "capt_init"));
            captchaApi.setCaptCheck(JsonUtils.getString(captchaObject, "capt_check"));
            captchaApi.setCaptToken(JsonUtils.getString(captchaObject, "capt_token"));

            // 解析freeze
            JSONObject freezeObject = JsonUtils.getJsonObject(apiObject, "freeze");
            freezeApi.setUnfreezeAccount(JsonUtils.getString(freezeObject, "unfreeze_account"));
            freezeApi.setFreezeAccount(JsonUtils.getString(freezeObject, "freeze_account"));
            freezeApi.setCheckAccountState(JsonUtils.getString(freezeObject, "check_account_state"));

            // 解析report
            JSONObject reportObject = JsonUtils.getJsonObject(apiObject, "report");
            reportApi.setSdkResponseErrorReport(JsonUtils.getString(reportObject, "sdk_response_error_report"));
            reportApi.setSdkErrorReport(JsonUtils.getString(reportObject, "sdk_error_report"));

            // 解析channel
            JSONObject channelObject = JsonUtils.getJsonObject(apiObject, "channelpnr_apis");
            channelApi.setBindId(JsonUtils.getString(channelObject, "bind_id"));
            channelApi.setAgreement(JsonUtils.getString(channelObject, "agreement"));
            channelApi.setCertificationReport(JsonUtils.getString(channelObject, "certification_report"));

            //解析客服service
            JSONObject kfServiceObject = JsonUtils.getJsonObject(apiObject, "kf_service_apis");
            kfServiceApi.setAuthorize(JsonUtils.getString(kfServiceObject, "authorize"));
            kfServiceApi.setSdkLogin(JsonUtils.getString(kfServiceObject, "sdk_login"));
            kfServiceApi.setWebLogin(JsonUtils.getString(kfServiceObject, "web_login"));

            // The groups are attached to apiConfig here, but apiConfig reaches the response only
            // through setApiConfig in the final block. A JSONException anywhere before that leaves
            // the response without any API group.
            apiConfig.setLogApi(logApi);
            apiConfig.setUserApi(userApi);
            apiConfig.setPayApi(payApi);
            apiConfig.setCaptchaApi(captchaApi);
            apiConfig.setFreezeApi(freezeApi);
            apiConfig.setReportApi(reportApi);
            apiConfig.setChannelApi(channelApi);
            apiConfig.setKfServiceApi(kfServiceApi);

            // 解析device
            String device = JsonUtils.getString(jsonObject, "device");

            // 解析top_scroll
            JSONObject topScrollObject = JsonUtils.getJsonObject(jsonObject, "top_scroll");
            TopScrollConfig scrollConfig = new TopScrollConfig();
            scrollConfig.setTitle(JsonUtils.getString(topScrollObject, "title"));
            scrollConfig.setUrl(JsonUtils.getString(topScrollObject, "url"));

            // 解析skin
            JSONObject skinObject = JsonUtils.getJsonObject(jsonObject, "skin");
            JSONObject logoObject = JsonUtils.getJsonObject(skinObject, "float_logo");
            SkinConfig skinConfig = new SkinConfig();
            FloatLogoConfig logoConfig = new FloatLogoConfig();
            logoConfig.setRightIcon(JsonUtils.getString(logoObject, "right_icon"));
            logoConfig.setLeftIcon(JsonUtils.getString(logoObject, "left_icon"));
            logoConfig.setFullIcon(JsonUtils.getString(logoObject, "full_icon"));
            logoConfig.setDisplay(JsonUtils.getInt(logoObject, "display"));
            // Only float_logo is read from the skin object; any other keys under skin are ignored.
            skinConfig.setFloatLogo(logoConfig);


            // 解析dialog
            DialogConfig dialogConfig = new DialogConfig();
            JSONObject dialogObject = JsonUtils.getJsonObject(jsonObject, "dialog");

            // The logout block becomes an AppConfig holding the display type, image and URL, three
            // tag items and three game items, each read from its own nested object under logout.
            JSONObject logoutObject = JsonUtils.getJsonObject(dialogObject, "logout");
            AppConfig appConfig = new AppConfig();
            appConfig.setDisplayType(JsonUtils.getString(logoutObject, "display_type"));
            appConfig.setImgUrl(JsonUtils.getString(logoutObject, "img"));
            appConfig.setUrl(JsonUtils.getString(logoutObject, "url"));

            JSONObject tagOneObject = JsonUtils.getJsonObject(logoutObject, "tag_1");
            AppConfig.NormalItemOne tagOne = new AppConfig.NormalItemOne();
            tagOne.setDisplayName(JsonUtils.getString(tagOneObject, "display_name"));
            tagOne.setIconUrl(JsonUtils.getString(tagOneObject, "icon_url"));
            tagOne.setTargetUrl(JsonUtils.getString(tagOneObject, "target_url"));

            JSONObject tagTwoObject = JsonUtils.getJsonObject(logoutObject, "tag_2");
            AppConfig.NormalItemTwo tagTwo = new AppConfig.NormalItemTwo();
            tagTwo.setDisplayName(JsonUtils.getString(tagTwoObject, "display_name"));
            tagTwo.setIconUrl(JsonUtils.getString(tagTwoObject, "icon_url"));
            tagTwo.setTargetUrl(JsonUtils.getString(tagTwoObject, "target_url"));

            JSONObject tagThreeObject = JsonUtils.getJsonObject(logoutObject, "tag_3");
            AppConfig.NormalItemThree tagThree = new AppConfig.NormalItemThree();
            tagThree.setDisplayName(JsonUtils.getString(tagThreeObject, "display_name"));
            tagThree.setIconUrl(JsonUtils.getString(tagThreeObject, "icon_url"));
            tagThree.setTargetUrl(JsonUtils.getString(tagThreeObject, "target_url"));

            appConfig.setNormalItemOne(tagOne);
            appConfig.setNormalItemTwo(tagTwo);
            appConfig.setNormalItemThree(tagThree);

            AppConfig.GameItemOne gameOne = new AppConfig.GameItemOne();
            AppConfig.GameItemTwo gameTwo = new AppConfig.GameItemTwo();
            AppConfig.GameItemThree gameThree = new AppConfig.GameItemThree();
            JSONObject gameOne_j = JsonUtils.getJsonObject(logoutObject, "app_game_1");
            JSONObject gameTwo_j = JsonUtils.getJsonObject(logoutObject, "app_game_2");
            JSONObject gameThree_j = JsonUtils.getJsonObject(logoutObject, "app_game_3");
            gameOne.setAppId(JsonUtils.getString(gameOne_j, "app_id"));
            gameOne.setAppName(JsonUtils.getString(gameOne_j, "app_name"));
            gameOne.setCategoryName(JsonUtils.getString(gameOne_j, "category_name"));
            gameOne.setAppIcon(JsonUtils.getString(gameOne_j, "app_icon"));
            gameOne.setDowUrl(JsonUtils.getString(gameOne_j, "dow_url"));

            gameTwo.setAppId(JsonUtils.getString(gameTwo_j, "app_id"));
            gameTwo.setAppName(JsonUtils.getString(gameTwo_j, "app_name"));
            gameTwo.setCategoryName(JsonUtils.getString(gameTwo_j, "category_name"));
            gameTwo.setAppIcon(JsonUtils.getString(gameTwo_j, "app_icon"));
            gameTwo.setDowUrl(JsonUtils.getString(gameTwo_j, "dow_url"));

            gameThree.setAppId(JsonUtils.getString(gameThree_j, "app_id"));
            gameThree.setAppName(JsonUtils.getString(gameThree_j, "app_name"));
            gameThree.setCategoryName(JsonUtils.getString(gameThree_j, "category_name"));
            gameThree.setAppIcon(JsonUtils.getString(gameThree_j, "app_icon"));
            gameThree.setDowUrl(JsonUtils.getString(gameThree_j, "dow_url"));

            appConfig.setGameItemOne(gameOne);
            appConfig.setGameItemTwo(gameTwo);
            appConfig.setGameItemThree(gameThree);

            InitDialogConfig initDialogConfig = new InitDialogConfig();
            JSONObject initObject = JsonUtils.getJsonObject(dialogObject, "init");
            initDialogConfig.setState(JsonUtils.getString(initObject, "state"));
            initDialogConfig.setUrl(JsonUtils.getString(initObject, "url"));

            // Both parts are always set together, and setDialogConfig runs later. So whenever a
            // response from this method has a dialogConfig, its logout config is present, which
            // handleLoginConfig relies on.
            dialogConfig.setInitDialogConfig(initDialogConfig);//赋值InitDialogConfig
            dialogConfig.setLogoutConfig(appConfig);//赋值AppConfig

            // 解析update
            JSONObject updateObject = JsonUtils.getJsonObject(jsonObject, "update");
            // handleUpdateConfig uses these values: an empty update_url skips the update dialog,
            // and a state of "1" selects the true flag.
            UpdateConfig updateConfig = new UpdateConfig();
            updateConfig.setDesc(JsonUtils.getString(updateObject, "desc"));
            updateConfig.setState(JsonUtils.getString(updateObject, "state"));
            updateConfig.setUpdateUrl(JsonUtils.getString(updateObject, "update_url"));

            // 活动配置
            JSONObject activityObject = JsonUtils.getJsonObject(jsonObject, "activity");
            ActivityConfig activityConfig = new ActivityConfig();
            ActivityConfig.RedbagConfig redbagConfig = new ActivityConfig.RedbagConfig();
            JSONObject redbagObject = JsonUtils.getJsonObject(activityObject, "redbag");
            redbagConfig.setEnterUrl(JsonUtils.getString(redbagObject, "enter_url"));
            redbagConfig.setFullIcon(JsonUtils.getString(redbagObject, "full_icon"));
            redbagConfig.setLeftIcon(JsonUtils.getString(redbagObject, "left_icon"));
            redbagConfig.setRightIcon(JsonUtils.getString(redbagObject, "right_icon"));
            redbagConfig.setVerifyUrl(JsonUtils.getString(redbagObject, "verify_url"));
            activityConfig.setRedbagConfig(redbagConfig);


            // 解析network_config
            JSONObject networkConfigObject = JsonUtils.getJsonObject(jsonObject, "network_config");
            NetworkConfig networkConfig = new NetworkConfig();
            // Whether the config is enabled depends only on detection_interval being present. When
            // it is, the other four keys are read with no checks of their own.
            if (networkConfigObject != null && networkConfigObject.has("detection_interval")) {
                networkConfig.setDetectionInterval(JsonUtils.getInt(networkConfigObject, "detection_interval"));
                networkConfig.setInfoPacketSend(JsonUtils.getInt(networkConfigObject, "info_packet_send"));
                networkConfig.setPacketInterval(JsonUtils.getInt(networkConfigObject, "packet_interval"));
                networkConfig.setTimeoutMs(JsonUtils.getInt(networkConfigObject, "timeout_ms"));
                networkConfig.setDetectionTarget(JsonUtils.getString(networkConfigObject, "detection_target"));
                networkConfig.setEnabled(true);
            }else {
                networkConfig.setEnabled(false);
            }
            // Set at once rather than in the final block, so the network config survives a later
            // exception in the login panel block.
            response.setNetworkConfig(networkConfig);


            // 解析登录框配置
            JSONObject loginPanelsObject = JsonUtils.getJsonObject(jsonObject, "login_panels_conf");
            // A missing object or a missing logintype_list key leaves the login panel config
            // unset. If logintype_list is not an array, getJSONArray throws, and the catch below
            // ends the parse with only the values set so far.
            if (loginPanelsObject != null && loginPanelsObject.has("logintype_list")) {
                LoginPanelsConfig loginPanelsConfig = new LoginPanelsConfig();
                // 解析logintype_list数组
                JSONArray jsonArray = loginPanelsObject.getJSONArray("logintype_list");
                // Elements are copied in array order, and an empty list gives a zero-length array.
                // For example, a list of two strings fills positions 0 and 1.
                String[] logintypes = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    logintypes[i] = jsonArray.getString(i);
                }
                loginPanelsConfig.setLoginTypes(logintypes);
                response.setLoginPanelsConfig(loginPanelsConfig);
            }


            // These setters run only when every section above parsed without a JSONException.
            // Otherwise none of them run, and only the network and login panel configs that were
            // already set remain.
            response.setApiConfig(apiConfig);
            response.setWebPageConfig(webPageConfig);
            response.setDeviceId(device);
            response.setTopScrollConfig(scrollConfig);
            response.setDialogConfig(dialogConfig);
            response.setSkinConfig(skinConfig);
            response.setUpdateConfig(updateConfig);

            response.setH5PicUrl(JsonUtils.getString(jsonObject, "h5_pic_url"));
            response.setOneClickAuthConfig(JsonUtils.getString(jsonObject, "one_click_auth_config"));

            response.setAllowHost(JsonUtils.getString(jsonObject, "allow_host"));
            response.setTranslationKey(JsonUtils.getString(jsonObject, "translation_key"));

            response.setActivityConfig(activityConfig);

            // Read as an int. parseInitResponse then uses the response's getTestDeviceFlag to set
            // the test-device flag.
            response.setTestDevice(JsonUtils.getInt(jsonObject, "is_test_device"));

        } catch (JSONException e) {
            e.printStackTrace();
            logError(e.toString());
        }
        return response;
    }

    /**
     * Static parser for a document holding an apiList object. It builds the same eight API groups
     * as parseInitData, and for every group except log it also copies each value into the shared
     * apiMap under its JSON key. It returns null for empty input or on a JSONException, and in
     * that case any entries already put into apiMap stay there.
     */
    public static ApiConfig parseApiList(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            ApiConfig apiConfig = new ApiConfig();
            JSONObject json = new JSONObject(data);
            JSONObject apiObject = JsonUtils.getJsonObject(json, "apiList");
            LogApi logApi = new LogApi();
            UserApi userApi = new UserApi();
            PayApi payApi = new PayApi();
            CaptchaApi captchaApi = new CaptchaApi();
            FreezeApi freezeApi = new FreezeApi();
            ReportApi reportApi = new ReportApi();
            ChannelApi channelApi = new ChannelApi();
            KfServiceApi kfServiceApi = new KfServiceApi();

            // 解析log
            JSONObject logObject = JsonUtils.getJsonObject(apiObject, "log");
            logApi.setDevice(JsonUtils.getString(logObject, "device"));
            logApi.setRole(JsonUtils.getString(logObject, "role"));
            logApi.setLogin(JsonUtils.getString(logObject, "login"));
            logApi.setRunLog(JsonUtils.getString(logObject, "run_log"));
            logApi.setRunEx(JsonUtils.getString(logObject, "run_ex"));
            logApi.setNodeLog(JsonUtils.getString(logObject, "node_log"));

            // 解析user
            JSONObject userObject = JsonUtils.getJsonObject(apiObject, "user");
            userApi.setLogin(JsonUtils.getString(userObject, "login"));
            userApi.setCchLogin(JsonUtils.getString(userObject, "cch_login"));
            userApi.setAccountReg(JsonUtils.getString(userObject, "account_reg"));
            userApi.setMobileReg(JsonUtils.getString(userObject, "mobile_reg"));
            userApi.setGetUser(JsonUtils.getString(userObject, "get_user"));
            userApi.setGetUname(JsonUtils.getString(userObject, "get_uname"));
            userApi.setMobileVcode(JsonUtils.getString(userObject, "mobile_vcode"));
            userApi.setCheckMobile(JsonUtils.getString(userObject, "check_mobile"));
            userApi.setEmailVcode(JsonUtils.getString(userObject, "email_vcode"));
            userApi.setUserSms(JsonUtils.getString(userObject, "user_sms"));
            userApi.setRoleCreTime(JsonUtils.getString(userObject, "role_cre_time"));
            userApi.setPushMsg(JsonUtils.getString(userObject, "push_msg"));
            userApi.setCheckActive(JsonUtils.getString(userObject, "check_active"));
            userApi.setDoActive(JsonUtils.getString(userObject, "do_active"));
            userApi.setServiceTime(JsonUtils.getString(userObject, "service_time"));
            userApi.setEncodeSTime(JsonUtils.getString(userObject, "encode_s_time"));
            userApi.setConfirmInfo(JsonUtils.getString(userObject, "confirm_info"));
            userApi.setBindId(JsonUtils.getString(userObject, "bind_id"));
            userApi.setBindMobile(JsonUtils.getString(userObject, "bind_mobile"));
            userApi.setChangeMobile(JsonUtils.getString(userObject, "change_mobile"));
            userApi.setBindEmail(JsonUtils.getString(userObject, "bind_email"));
            userApi.setChangeEmail(JsonUtils.getString(userObject, "change_email"));
            userApi.setGetBindInfo(JsonUtils.getString(userObject, "get_bind_info"));
            userApi.setFindPwd(JsonUtils.getString(userObject, "find_pwd"));
            userApi.setAvatarList(JsonUtils.getString(userObject, "avatar_list"));
            userApi.setUpAvatar(JsonUtils.getString(userObject, "up_avatar"));
            userApi.setUpNickname(JsonUtils.getString(userObject, "up_nickname"));
            userApi.setGetUserInfoByUid(JsonUtils.getString(userObject, "get_user_info_by_uid"));
            userApi.setGetExtraInfo(JsonUtils.getString(userObject, "get_extra_info"));
            userApi.setVipInfo(JsonUtils.getString(userObject, "vip_info"));
            userApi.setScoreLog(JsonUtils.getString(userObject, "score_log"));
            userApi.setSignIn(JsonUtils.getString(userObject, "sign_in"));
            userApi.setIsSign(JsonUtils.getString(userObject, "is_sign"));
            userApi.setVisToMob(JsonUtils.getString(userObject, "vis_to_mob"));
            userApi.setVisToAcc(JsonUtils.getString(userObject, "vis_to_acc"));
            userApi.setUpPwd(JsonUtils.getString(userObject, "up_pwd"));
            userApi.setChPwd(JsonUtils.getString(userObject, "ch_pwd"));
            userApi.setUpSex(JsonUtils.getString(userObject, "up_sex"));
            userApi.setUpBir(JsonUtils.getString(userObject, "up_bir"));
            userApi.setUpArea(JsonUtils.getString(userObject, "up_area"));
            userApi.setChVcode(JsonUtils.getString(userObject, "ch_vcode"));
            userApi.setWebsocket(JsonUtils.getString(userObject, "websocket"));
            userApi.setWsConnect(JsonUtils.getString(userObject, "ws_connect"));
            userApi.setWsToken(JsonUtils.getString(userObject, "ws_token"));
            userApi.setIdentifyReport(JsonUtils.getString(userObject, "identify_report"));
            userApi.setQueryBind(JsonUtils.getString(userObject, "query_bind"));
            userApi.setThirdLogin(JsonUtils.getString(userObject, "third_login"));
            userApi.setThirdBind(JsonUtils.getString(userObject, "third_bind"));
            userApi.setThirdUnbind(JsonUtils.getString(userObject, "third_unbind"));
            userApi.setCheckEmptyPwd(JsonUtils.getString(userObject, "check_empty_pwd"));
            userApi.setThirdBindInfo(JsonUtils.getString(userObject, "third_bind_info"));
            userApi.setIdDeviceCheck(JsonUtils.getString(userObject, "id_device_check"));
            userApi.setIdVerify(JsonUtils.getString(userObject, "id_verify"));
            userApi.setIdBlacklistCheck(JsonUtils.getString(userObject, "id_blacklist_check"));
            userApi.setUnderageTips(JsonUtils.getString(userObject, "underage_tips"));
            userApi.setZxbVerifyCheck(JsonUtils.getString(userObject, "zxb_verify_check"));

            userApi.setOneClickLogin(JsonUtils.getString(userObject, "one_click_login"));
            userApi.setSmsLogin(JsonUtils.getString(userObject, "sms_login"));
            userApi.setToken(JsonUtils.getString(userObject, "token"));
            userApi.setIsMobileValid(JsonUtils.getString(userObject, "is_mobile_valid"));
            userApi.setCheckRegState(JsonUtils.getString(userObject, "check_reg_state"));
            userApi.setKfvipClientWssConnect(JsonUtils.getString(userObject, "kfvip_client_wss_connect"));
            userApi.setRefreshUserToken(JsonUtils.getString(userObject, "refresh_user_token"));

            // Keys repeat the JSON key names exactly, so lookups in apiMap use the server's names,
            // not the setter names.
            apiMap.put("login", userApi.getLogin());
            apiMap.put("cch_login", userApi.getCchLogin());
            apiMap.put("account_reg", userApi.getAccountReg());
            apiMap.put("mobile_reg", userApi.getMobileReg());
            apiMap.put("get_user", userApi.getGetUser());
            apiMap.put("get_uname", userApi.getGetUname());
            apiMap.put("mobile_vcode", userApi.getMobileVcode());
            apiMap.put("check_mobile", userApi.getCheckMobile());
            apiMap.put("email_vcode", userApi.getEmailVcode());
            apiMap.put("user_sms", userApi.getUserSms());
            apiMap.put("role_cre_time", userApi.getRoleCreTime());
            apiMap.put("push_msg", userApi.getPushMsg());
            apiMap.put("check_active", userApi.getCheckActive());
            apiMap.put("do_active", userApi.getDoActive());
            apiMap.put("service_time", userApi.getServiceTime());
            apiMap.put("encode_s_time", userApi.getEncodeSTime());
            apiMap.put("confirm_info", userApi.getConfirmInfo());
            apiMap.put("bind_id", userApi.getBindId());
            apiMap.put("bind_mobile", userApi.getBindMobile());
            apiMap.put("change_mobile", userApi.getChangeMobile());
            apiMap.put("bind_email", userApi.getBindEmail());
            apiMap.put("change_email", userApi.getChangeEmail());
            apiMap.put("get_bind_info", userApi.getGetBindInfo());
            apiMap.put("find_pwd", userApi.getFindPwd());
            apiMap.put("avatar_list", userApi.getAvatarList());
            apiMap.put("up_avatar", userApi.getUpAvatar());
            apiMap.put("up_nickname", userApi.getUpNickname());
            apiMap.put("get_user_info_by_uid", userApi.getGetUserInfoByUid());
            apiMap.put("get_extra_info", userApi.getGetExtraInfo());
            apiMap.put("vip_info", userApi.getVipInfo());
            apiMap.put("score_log", userApi.getScoreLog());
            apiMap.put("sign_in", userApi.getSignIn());
            apiMap.put("is_sign", userApi.getIsSign());
            apiMap.put("vis_to_mob", userApi.getVisToMob());
            apiMap.put("vis_to_acc", userApi.getVisToAcc());
            apiMap.put("up_pwd", userApi.getUpPwd());
            apiMap.put("ch_pwd", userApi.getChPwd());
            apiMap.put("up_sex", userApi.getUpSex());
            apiMap.put("up_bir", userApi.getUpBir());
            apiMap.put("up_area", userApi.getUpArea());
            apiMap.put("ch_vcode", userApi.getChVcode());
            apiMap.put("websocket", userApi.getWebsocket());
            apiMap.put("ws_connect", userApi.getWsConnect());
            apiMap.put("ws_token", userApi.getWsToken());
            apiMap.put("identify_report", userApi.getIdentifyReport());
            apiMap.put("query_bind", userApi.getQueryBind());
            apiMap.put("third_login", userApi.getThirdLogin());
            apiMap.put("third_bind", userApi.getThirdBind());
            apiMap.put("third_unbind", userApi.getThirdUnbind());
            apiMap.put("check_empty_pwd", userApi.getCheckEmptyPwd());
            apiMap.put("third_bind_info", userApi.getThirdBindInfo());
            apiMap.put("id_device_check", userApi.getIdDeviceCheck());
            apiMap.put("id_verify", userApi.getIdVerify());
            apiMap.put("id_blacklist_check", userApi.getIdBlacklistCheck());
            apiMap.put("underage_tips", userApi.getUnderageTips());
            apiMap.put("zxb_verify_check", userApi.getZxbVerifyCheck());
            apiMap.put("one_click_login", userApi.getOneClickLogin());
            apiMap.put("sms_login", userApi.getSmsLogin());
            apiMap.put("token", userApi.getToken());
            apiMap.put("is_mobile_valid", userApi.getIsMobileValid());
            apiMap.put("check_reg_state", userApi.getCheckRegState());
            apiMap.put("kfvip_client_wss_connect", userApi.getKfvipClientWssConnect());
            apiMap.put("refresh_user_token", userApi.getRefreshUserToken());

            // 解析Pay
            JSONObject payObject = JsonUtils.getJsonObject(apiObject, "pay");
            payApi.setPaycenter(JsonUtils.getString(payObject, "paycenter"));
            payApi.setCreateOrder(JsonUtils.getString(payObject, "create_order"));
            payApi.setCchCreateOrder(JsonUtils.getString(payObject, "cch_create_order"));
            payApi.setBsPayNotify(JsonUtils.getString(payObject, "bs_pay_notify"));
            apiMap.put("paycenter", payApi.getPaycenter());
            apiMap.put("create_order", payApi.getCreateOrder());
            apiMap.put("cch_create_order", payApi.getCchCreateOrder());
            apiMap.put("bs_pay_notify", payApi.getBsPayNotify());

            // 解析captcha
            JSONObject captchaObject = JsonUtils.getJsonObject(apiObject, "captcha");
            captchaApi.setCaptInit(JsonUtils.getString(captchaObject, "capt_init"));
            captchaApi.setCaptCheck(JsonUtils.getString(captchaObject, "capt_check"));
            captchaApi.setCaptToken(JsonUtils.getString(captchaObject, "capt_token"));
            apiMap.put("capt_init", captchaApi.getCaptInit());
            apiMap.put("capt_check", captchaApi.getCaptCheck());
            apiMap.put("capt_token", captchaApi.getCaptToken());

            // 解析freeze
            JSONObject freezeObject = JsonUtils.getJsonObject(apiObject, "freeze");
            freezeApi.setUnfreezeAccount(JsonUtils.getString(freezeObject, "unfreeze_account"));
            freezeApi.setFreezeAccount(JsonUtils.getString(freezeObject, "freeze_account"));
            freezeApi.setCheckAccountState(JsonUtils.getString(freezeObject, "check_account_state"));
            apiMap.put("unfreeze_account", freezeApi.getUnfreezeAccount());
            apiMap.put("freeze_account", freezeApi.getFreezeAccount());
            apiMap.put("check_account_state", freezeApi.getCheckAccountState());

            // 解析report
            JSONObject reportObject = JsonUtils.getJsonObject(apiObject, "report");
            reportApi.setSdkResponseErrorReport(JsonUtils.getString(reportObject, "sdk_response_error_report"));
            reportApi.setSdkErrorReport(JsonUtils.getString(reportObject, "sdk_error_report"));
            apiMap.put("sdk_response_error_report", reportApi.getSdkResponseErrorReport());
            apiMap.put("sdk_error_report", reportApi.getSdkErrorReport());

            // 解析channel
            JSONObject channelObject = JsonUtils.getJsonObject(apiObject, "channelpnr_apis");
            channelApi.setBindId(JsonUtils.getString(channelObject, "bind_id"));
            channelApi.setAgreement(JsonUtils.getString(channelObject, "agreement"));
            channelApi.setCertificationReport(JsonUtils.getString(channelObject, "certification_report"));
            // bind_id was already put from the user group, so this put replaces it, and apiMap
            // ends up holding the channel group's value under that key.
            apiMap.put("bind_id", channelApi.getBindId());
            apiMap.put("agreement", channelApi.getAgreement());
            apiMap.put("certification_report", channelApi.getCertificationReport());

            //解析客服service
            JSONObject kfServiceObject = JsonUtils.getJsonObject(apiObject, "kf_service_apis");
            kfServiceApi.setAuthorize(JsonUtils.getString(kfServiceObject, "authorize"));
            kfServiceApi.setSdkLogin(JsonUtils.getString(kfServiceObject, "sdk_login"));
            kfServiceApi.setWebLogin(JsonUtils.getString(kfServiceObject, "web_login"));
            apiMap.put("authorize", kfServiceApi.getAuthorize());
            apiMap.put("sdk_login", kfServiceApi.getSdkLogin());
            apiMap.put("web_login", kfServiceApi.getWebLogin());

            apiConfig.setLogApi(logApi);
            apiConfig.setUserApi(userApi);
            apiConfig.setPayApi(payApi);
            apiConfig.setCaptchaApi(captchaApi);
            apiConfig.setFreezeApi(freezeApi);
            apiConfig.setReportApi(reportApi);
            apiConfig.setChannelApi(channelApi);
            apiConfig.setKfServiceApi(kfServiceApi);
            // Returned only when every group parsed without a JSONException.
            return apiConfig;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the response, then decides who parses it. With a splash showing, it only schedules
     * the dismissal so the splash stays up for at least SPLASH_MIN_DURATION_MS, and the parsing
     * then comes from the dialog's callback. Otherwise it parses at once. For example, with the
     * splash shown at t=0, a response at 1200 ms gives an elapsed time of 1200, so the dismissal
     * is posted 800 ms later. At 2500 ms it is dismissed immediately, and at exactly 2000 ms the
     * else branch posts it with a 0 ms delay.
     */
    private void onInitContent(String data) {
        initContent = data;
        if (isSplashEnabled() && splashDialog != null && splashDialog.isShowing()) {
            long elapsed = System.currentTimeMillis() - splashStartTime;
            if (elapsed > SPLASH_MIN_DURATION_MS) {
                dismissSplash();
            } else {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissSplash();
                    }
                }, SPLASH_MIN_DURATION_MS - elapsed);
            }
        } else {
            parseInitResponse(initContent);
        }
    }

    /**
     * Reads the outer envelope fields code, data and msg, all three of which are required, since
     * getInt and getString throw when a key is missing. Only code 200 continues: the data text
     * goes to parseInitData, the test-device flag is set from the result, and handleUpdateConfig
     * carries on. Any other code calls onInitFail with both the code and msg.
     */
    private void parseInitResponse(String data) {
        if (TextUtils.isEmpty(data)) {
            logError("sdk init fail. http content is null.");
            sdkCallback.onInitFail("http exception. http content is null.");
            return;
        }
        try {
            String httpData;
            int code;
            JSONObject jsonObject = new JSONObject(data);
            code = jsonObject.getInt("code");
            // getString returns the data value as text even when it is a nested JSON object, so
            // parseInitData receives a string it can parse again.
            httpData = jsonObject.getString("data");
            // msg is required even on success; a response without it throws here and fails the
            // init through the catch below.
            String msg = jsonObject.getString("msg");
            if (code == 200) {
                ConfigResponse configResponse = parseInitData(httpData);
                // A null result, which comes from empty data, counts as not a test device and is
                // still passed on to handleUpdateConfig.
                if (configResponse != null && configResponse.getTestDeviceFlag() == 1) {
                    ActivityUtils.setTestDevice(context, true);
                } else {
                    ActivityUtils.setTestDevice(context, false);
                }
                handleUpdateConfig(configResponse);
            } else {
                logError("sdk init fail code -->" + code + " . server error, msg --> " + msg);
                sdkCallback.onInitFail("sdk init fail code -->" + code + " . server error, msg --> " + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            logError("sdk init fail. data parse exception --> " + e.toString());
            TrackReporter.reportResponseFormatError(context, "https://gamesdk.vendor.example/sdk/v1/init");
            sdkCallback.onInitFail("sdk init fail. data parse exception --> " + e.toString());
        }
    }

    private void logError(String msg) {
        LogUtils.print(TAG, msg);
    }

    /**
     * Decides whether an update dialog appears before init continues. A missing update section, an
     * empty update_url or storage that is not ready all go straight to handleLoginConfig.
     * Otherwise the dialog is shown, and handleLoginConfig runs only when the dialog invokes its
     * callback. Any exception here ends in onInitFail. That includes a null configResponse on the
     * first line, and an exception thrown by a direct call to handleLoginConfig.
     */
    private void handleUpdateConfig(ConfigResponse configResponse) {
        try {
            UpdateConfig updateConfig = configResponse.getUpdateConfig();
            if (updateConfig == null) {
                handleLoginConfig(configResponse);
                return;
            }
            String updateState = updateConfig.getState();
            String desc = updateConfig.getDesc();
            String url = updateConfig.getUpdateUrl();
            if (TextUtils.isEmpty(url) || !FileUtils.isStorageReady(context)) {
                handleLoginConfig(configResponse);
                return;
            }
            // State "1" passes true and any other state, including a missing one, passes false.
            // Either way, the same continuation is handed over.
            if ("1".equals(updateState)) {
                UpdateUtils.showUpdateDialog(context, true, url, desc, () -> handleLoginConfig(configResponse));
            } else {
                UpdateUtils.showUpdateDialog(context, false, url, desc, () -> handleLoginConfig(configResponse));
            }
        } catch (Exception e) {
            e.printStackTrace();
            logError("sdk init fail. update data parse exception --> " + e.toString());
            TrackReporter.reportResponseFormatError(context, "https://gamesdk.vendor.example/sdk/v1/init");
            sdkCallback.onInitFail("sdk init fail. update data parse exception --> " + e.toString());
        }
    }

    /**
     * May show a confirm dialog built from the logout display type and image. It then goes
     * straight on to handleInitData without waiting for that dialog, whose action callback does
     * nothing. The dialog appears only when both the display type and the image URL are non-empty,
     * and a display type of "1" passes true.
     */
    private void handleLoginConfig(ConfigResponse configResponse) {
        DialogConfig dialogConfig = configResponse.getDialogConfig();
        if (dialogConfig != null) {
            String iconType = dialogConfig.getLogoutConfig().getDisplayType();
            String iconUrl = dialogConfig.getLogoutConfig().getImgUrl();
            if (iconType != null && !TextUtils.isEmpty(iconType) &&
                    !TextUtils.isEmpty(iconUrl)) {
                InputUtils.showConfirmDialog(context, "1".equals(iconType), iconUrl, new CommonCallbacks.CallbackAction() {
                    @Override
                    public void onAction() {
                    }
                });
            }
        }
        handleInitData(configResponse);
    }

    /**
     * Two-phase retry. In phase 1 (what=1), it repeats requestInit on the current domain while
     * counting failCount down. When the count reaches 0, it flips the stored api type between main
     * and backup and starts phase 2 with failCount 1. Phase 2 counts down the same way and, once
     * exhausted, falls back to cached init data. For example, requestInit(ctx, 1, 2, r) failing
     * every time makes three attempts on the first domain and two on the other, then reads the
     * cache.
     */
    private void retryInit(Context context, int what, int failCount, int retryCount) {
        if (what == 1) {
            if (failCount > 0) {
                failCount--;
                requestInit(context, what, failCount, retryCount);
            } else {
                //主备域名切换
                if (ActivityUtils.getApiType(context).equals("main")) {
                    ActivityUtils.setApiType(context, "backup");
                } else {
                    ActivityUtils.setApiType(context, "main");
                }
                requestInit(context, 2, 1, retryCount);
            }
        }
        // what still holds the caller's value here, so a phase-1 call that has just started phase
        // 2 does not also enter this block.
        if (what == 2) {
            if (failCount > 0) {
                failCount--;
                requestInit(context, what, failCount, retryCount);
            } else {
                System.out.println("--->OpenHttpUtils:初始化失败");
                String initCacheData = InitReporter.getInstance().readInitData(context);
                // InitReporter is tried first; the file under the rsdk folder is read only when
                // that returns nothing.
                if (TextUtils.isEmpty(initCacheData)) {
                    initCacheData = FileUtils.readFile(context, "rsdk" + File.separator + "rsdk_init_data.txt");
                }
                if (!TextUtils.isEmpty(initCacheData)) {
                    // Cached data goes through the same onInitContent path as a live response,
                    // splash timing included.
                    onInitContent(initCacheData);
                } else {
                    logError("sdk init fail. errorMsg --> can not read local init data.");
                    sdkCallback.onInitFail("can not read local init data.");
                }
            }
        }
    }

    /**
     * Sends one GET to the init endpoint of the domain currently stored as the api type, with
     * device and app identifiers signed by UrlBuilder. A network failure goes to onFail. A
     * response body that is not JSON, or whose code is not 200, goes to retryInit, so both count
     * against the same retry budget. retryCount is passed to HttpUtils unchanged.
     */
    public void requestInit(Context context, int what, int failCount, int retryCount) {
        String apiType = ActivityUtils.getApiType(context);
        String url;
        // Any api type other than main, backup included, selects the second domain.
        if (apiType.equals("main")) {
            url = "https://gamesdk.vendor.example/sdk/v1/init";
        } else {
            url = "https://slave2gamesdk.vendor.example/sdk/v1/init";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("mac", DeviceInfo.getInstance().getMac(context));
        params.put("imei", DeviceInfo.getInstance().getImei(context));
        params.put("sdk_ver", ActivityUtils.getSdkVersion(context));
        params.put("app_ver", AppUtils.getAppVersionName(context));
        params.put("app_vercode", AppUtils.getAppVersionCode(context) + "");
        params.put("device_id", DeviceInfo.getInstance().getDeviceId(context));
        params.put("api_type", ActivityUtils.getApiType(context));
        if (!TextUtils.isEmpty(context.getPackageName())) {
            params.put("package_id", context.getPackageName());
        }
        HashMap<String, String> extraHeaders = new HashMap<>();
        // The user-sdk-tag header is sent only when HttpUtils.USER_SDK_TAG is set.
        if (!TextUtils.isEmpty(HttpUtils.USER_SDK_TAG)) {
            extraHeaders.put("user-sdk-tag", HttpUtils.USER_SDK_TAG);
        }
        // The callback uses the context parameter for retries and error tracking, but the stored
        // instance context for the success node and the cache save.
        HttpUtils.getWithHeaders(url, retryCount, UrlBuilder.buildSignedParams(context, params), extraHeaders, new RSHttpCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        TrackReporter.trackSessionNode(SdkInitHandle.this.context, ActivityUtils.getLogSessionId(SdkInitHandle.this.context), "init", "init", "init-request-success", "", "", true, "");
                        // The content is handed on before it is cached. The save runs on
                        // ThreadPool so the write does not hold up this callback, and the cache it
                        // writes is what retryInit reads after both domains fail.
                        onInitContent(content);
                        ThreadPool.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                InitReporter.getInstance().saveInitData(SdkInitHandle.this.context, content);
                            }
                        });
                    } else {
                        // A body code other than 200 counts as a failed attempt, just like a
                        // network error, and uses up one step of the same countdown.
                        retryInit(context, what, failCount, retryCount);
                        TrackReporter.trackTrackingError(context, ActivityUtils.getLogSessionId(context), "init", "init", "init-request", "respdata-code-invalid", new ErrorInfoBuilder().setCode(code).setMessage(content), "", UrlBuilder.buildSignature(url, params), params, true, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    retryInit(context, what, failCount, retryCount);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Tracked only when failCount is 0, which is the last attempt of a phase, so
                // earlier network failures are retried without a report. The signature URL is
                // rebuilt from the current api type.
                if (failCount == 0) {
                    TrackReporter.trackTrackingError(context, ActivityUtils.getLogSessionId(context), "init", "init", "init-request", "net-req-error", new ErrorInfoBuilder().setCode(errorCode).setMessage(errorMsg), "", UrlBuilder.buildSignature(ActivityUtils.getApiType(context).equals("main") ? "https://gamesdk.vendor.example/sdk/v1/init" : "https://slave2gamesdk.vendor.example/sdk/v1/init", params), params, true, errorMsg);
                }
                retryInit(context, what, failCount, retryCount);
            }
        });
    }

    //msdk初始化完毕回调
    public interface InitCallback {
        /**
         * Its only caller is handleInitData, which calls it after filling ApiMapHolder and
         * ApiUrlHolder and dismissing the splash.
         */
        void onInitComplete();
    }
}

/*
 * Shows a user's account profile (avatar, nickname, sex, birthday, birthplace) and lets the user
 * edit sex, birthday and birthplace in pickers drawn inside the page. createContentView binds the
 * views. loadData attaches the presenter, wires the row clicks, requests the profile and shows a
 * loading state; showProfile or showLoadFailure ends that state. Each picker's confirm button
 * calls returnData, which runs the picker's select listener; that listener stores the choice in a
 * field and saves its index through ActivityUtils. The confirm handler then sends the stored value
 * through extraInfoPresenter. Birthplace lists are parsed from an asset on a worker thread and
 * handed back to the main thread through cityHandler.
 */
package com.dalterio.module.account.ui2;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoaderManager;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.view.pickerview.OptionsPickerView;
import com.dalterio.framework.view.pickerview.TimePickerView;
import com.dalterio.framework.view.pickerview.listener.CustomListener;
import com.dalterio.module.floating.MenuConfig;
import com.dalterio.module.account.contract.extrainfo.ExtraInfoPresenter;
import com.dalterio.module.account.contract.extrainfo.ExtraInfoView;
import com.dalterio.module.account.bean.BindInfo;
import com.dalterio.module.account.presenter.ExtraInfoPresenterImpl;
import com.dalterio.module.c.pages.PageRouter;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account profile page showing avatar, nickname, sex, birthday and birthplace. Sex, birthday and
 * birthplace are edited in pickers drawn inside contentLayout. Changes go to the server through
 * extraInfoPresenter, and results come back through the ExtraInfoView callbacks.
 */
public class AccountProfilePage extends BaseView implements ExtraInfoView {

    private RelativeLayout backLayout;
    /**
     * Province names in asset order, kept parallel to cities, so cities.get(i) holds the city
     * names of provinces.get(i); once filled, they are reused by later birthplace taps.
     */
    private ArrayList<String> provinces;

    /**
     * Holds "男" or "女", copied from the sex picker's list by its select listener; the confirm
     * handler maps it to the code sent to the server.
     */
    String selectedSex;

    /**
     * Assigned through setPresenter from the constructor, attached in loadData and detached in
     * onDestroy.
     */
    ExtraInfoPresenter extraInfoPresenter;

    /**
     * Decor view for all three pickers, which are built with isDialog(false), so they appear
     * inside this layout rather than in a separate dialog.
     */
    private RelativeLayout contentLayout;

    private RelativeLayout avatarLayout;//设置头像
    private RelativeLayout nickNameLayout;//设置昵称
    private RelativeLayout sexLayout;//设置性别
    private RelativeLayout birthdayLayout;//设置生日
    private RelativeLayout addressLayout;//设置出生地

    private ImageView avatarImage;
    private TextView nickNameText;
    private TextView sexText;
    private TextView birthdayText;
    private TextView addressText;
    private TextView titleText;

    /**
     * Each picker is rebuilt on every open; the field lets its own cancel and confirm buttons
     * reach the instance being shown.
     */
    private com.dalterio.framework.view.pickerview.TimePickerView birthdayPicker;
    private com.dalterio.framework.view.pickerview.OptionsPickerView areaPicker;
    com.dalterio.framework.view.pickerview.OptionsPickerView sexPicker;

    /**
     * One list of city names per province, at the same index as the province in provinces.
     */
    private ArrayList<ArrayList<String>> cities;

    private ArrayList<String> cityNames;

    /**
     * Birthday as "yyyy-MM-dd", written by the time picker's select listener during returnData and
     * sent by the confirm handler.
     */
    private String birthday;
    /**
     * Province and city picked in the area picker, filled by its select listener before the
     * confirm handler joins them into an address.
     */
    private String selectedProvince;
    private String selectedCity;

    /**
     * True while a worker thread is parsing the area data. Read and written on the main thread.
     */
    private boolean areaLoading;

    /**
     * Message codes sent from the worker thread in loadAreaData; both end the loading flag.
     */
    private static final int MSG_SHOW_PICKER = 2;
    private static final int MSG_LOAD_ERROR = 3;

    /**
     * Bound to the main looper so results from the parsing thread reach the UI on the main thread,
     * where the picker can be built or the toast shown.
     */
    private Handler cityHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Cleared before dispatch for either code, so after an error the next birthplace tap
            // can start a fresh load.
            areaLoading = false;
            switch (msg.what) {
                case MSG_SHOW_PICKER:
                    showAreaPicker();
                    break;
                case MSG_LOAD_ERROR:
                    showErrorToast("地区数据解析异常！");
                    break;
            }
        }
    };

    /**
     * setPresenter must run here because loadData calls extraInfoPresenter.attach() before
     * anything else.
     */
    public AccountProfilePage(PageRouter presenter) {
        super(presenter);
        // The implementation gets this page as its view, so its results come back through
        // showProfile, showError and showLoadFailure.
        setPresenter(new ExtraInfoPresenterImpl(activity, this));
    }

    @Override
    protected View createContentView() {

        // Layout and view ids are looked up by resource name at run time through ResourceUtils, so
        // a renamed resource breaks these lookups only when the page is created.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_account_detail_layout", activity), null);

        contentLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_adl_content_rl", activity));

        avatarImage = (ImageView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_adl_avatar_img", activity));
        nickNameText = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_adl_nick_name_tv", activity));
        sexText = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_adl_sex_tv", activity));
        birthdayText = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_adl_birthday_tv", activity));
        addressText = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_adl_birth_adress_tv", activity));

        nickNameLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_adl_nick_name_ll", activity));
        sexLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_adl_sex_ll", activity));
        birthdayLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_adl_birthday_ll", activity));
        addressLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_adl_birth_address_ll", activity));

        backLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_header_title_tv", activity));

        avatarLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_adl_avatar_ll", activity));

        return view;
    }

    @Override
    protected void loadData() {

        // Attach comes first, before requestProfile runs at the end of this method and any row
        // click can trigger an update.
        extraInfoPresenter.attach();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous page through the router.
                presenter.goBack(true);
            }
        });

        titleText.setText(activity.getString(ResourceUtils.getStringId("rsdk_fw_my_account_data", activity)));

        // Nickname text and avatar key come from static fields in MenuConfig rather than from the
        // profile response.
        nickNameText.setText(MenuConfig.rawConfig);
        nickNameText.setTextColor(Color.parseColor("#333333"));

        // If the image fails to load, the error callback does nothing, so the avatar view keeps
        // whatever it showed before.
        ImageLoaderManager.getInstance(activity).display(MenuConfig.cachedKey, avatarImage, new ImageLoadCallback() {
            @Override
            public void onLoaded(ImageView imageView, Bitmap bitmap, String url) {
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(ImageView imageView, String url, String error) {
            }
        });

        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.report(activity, ActivityUtils.getTrackingId(activity), "sdkDot", "sdkDot", "account_profile_button_avatar", "", SdkConfig.dotType, true, DotConfig.eventMap.get("account_profile_button_avatar"));
                // Avatar and nickname are edited on separate pages opened by name through
                // navigate.
                navigate("set_avatar");
            }
        });

        nickNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.report(activity, ActivityUtils.getTrackingId(activity), "sdkDot", "sdkDot", "account_profile_button_sex", "", SdkConfig.dotType, true, DotConfig.eventMap.get("account_profile_button_sex"));
                navigate("set_nick_name");
            }
        });

        // Sex, birthday and birthplace open pickers in this page instead of navigating away.
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.report(activity, ActivityUtils.getTrackingId(activity), "sdkDot", "sdkDot", "account_profile_button_sex", "", SdkConfig.dotType, true, DotConfig.eventMap.get("account_profile_button_sex"));

                showSexPicker();
            }
        });

        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.report(activity, ActivityUtils.getTrackingId(activity), "sdkDot", "sdkDot", "account_profile_button_birthday", "", SdkConfig.dotType, true, DotConfig.eventMap.get("account_profile_button_birthday"));
                showBirthdayPicker();
            }
        });

        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.report(activity, ActivityUtils.getTrackingId(activity), "sdkDot", "sdkDot", "account_profile_button_area", "", SdkConfig.dotType, true, DotConfig.eventMap.get("account_profile_button_area"));

                // Ignores taps while a parse is running, so a second worker thread is never
                // started for the same load.
                if (areaLoading) {
                    return;
                }

                // Loads only when either list is missing or empty; otherwise the lists parsed
                // earlier are shown again with no file read.
                if (provinces == null || cities == null || provinces.isEmpty() || cities.isEmpty()) {
                    if (provinces != null) {
                        provinces.clear();
                    }
                    if (cities != null) {
                        cities.clear();
                    }

                    // area data is parsed off the main thread
                    areaLoading = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadAreaData();
                        }
                    }).start();
                } else {
                    showAreaPicker();
                }
            }
        });

        // The answer arrives in showProfile or showLoadFailure, both of which end the loading
        // state started below.
        extraInfoPresenter.requestProfile();

        showLoading();
    }

    /**
     * Runs on the worker thread. It reads rsdk/province.json from the assets, joins its lines and
     * parses a top-level JSON array of objects, each with a "name" and a "city" array of objects
     * with their own "name". For example, [{"name":"A","city":[{"name":"A1"},{"name":"A2"}]}]
     * yields provinces [A] and cities [[A1, A2]]. It reports the outcome only by sending a message
     * to cityHandler.
     */
    private void loadAreaData() {

        StringBuilder strBuilder = new StringBuilder();

        BufferedReader bf = null;
        try {
            AssetManager assetManager = activity.getAssets();
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open("rsdk" + File.separator + "province.json")));
            String line;
            while ((line = bf.readLine()) != null) {
                // Lines are joined with no separator; JSON does not depend on line breaks between
                // tokens, so the text still parses.
                strBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure reports the error and returns before the province and city lists are
            // replaced.
            cityHandler.sendEmptyMessage(MSG_LOAD_ERROR);
            return;
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Fresh lists are assigned here on the worker thread; the main thread reads them only
        // after the handler message below.
        provinces = new ArrayList<>();
        cities = new ArrayList<>();

        try {
            JSONArray fatherArr = new JSONArray(strBuilder.toString());
            JSONArray sonArr;
            JSONObject fatherObj;
            String proName;
            String cityName;
            for (int i = 0; i < fatherArr.length(); i++) {
                fatherObj = fatherArr.getJSONObject(i);
                proName = fatherObj.getString("name");
                provinces.add(proName);
                ArrayList<String> son = new ArrayList<>();

                // Every province object must have a "city" array; if one lacks it, a JSONException
                // is thrown and the error message is sent instead.
                sonArr = fatherObj.getJSONArray("city");
                for (int j = 0; j < sonArr.length(); j++) {
                    cityName = sonArr.getJSONObject(j).getString("name");
                    son.add(cityName);
                }
                cities.add(son);
            }
            // Sent only after the whole array has been parsed into both lists.
            cityHandler.sendEmptyMessage(MSG_SHOW_PICKER);
        } catch (JSONException e) {
            e.printStackTrace();
            cityHandler.sendEmptyMessage(MSG_LOAD_ERROR);
        }
    }

    /**
     * Builds a new two-level picker over provinces and cities each time it is called, starting at
     * the province and city indices saved by the last selection.
     */
    private void showAreaPicker() {

        areaPicker = new com.dalterio.framework.view.pickerview.OptionsPickerView.Builder(activity, new com.dalterio.framework.view.pickerview.OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // 返回的分别是三个级别的选中位置
                selectedProvince = provinces.get(options1);

                // Saved indices feed setSelectOptions on the next open, so the picker reopens on
                // the last choice; options2 indexes the city list of the province at options1.
                ActivityUtils.saveProvinceIndex(activity, options1);

                ArrayList<String> cityList = cities.get(options1);
                selectedCity = cityList.get(options2);

                ActivityUtils.saveCityIndex(activity, options2);
            }
        })
                .setDecorView(contentLayout)
                .isDialog(false)
                .setLayoutRes(ResourceUtils.getLayoutId("rsdk_fw_picker_content", activity), new com.dalterio.framework.view.pickerview.listener.CustomListener() {
                    @Override
                    public void customLayout(final View v) {
                        final TextView titleTV = (TextView) v.findViewById(ResourceUtils.getViewId("rsdk_fw_ph_title_tv", activity));
                        final Button headerCancelBtn = (Button) v.findViewById(ResourceUtils.getViewId("rsdk_fw_pa_header_cancel_btn", activity));
                        final Button headerConfirmBtn = (Button) v.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_confirm_btn", activity));

                        titleTV.setText(activity.getString(
                                ResourceUtils.getStringId("rsdk_fw_please_set_birth_address", activity)));

                        headerCancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                areaPicker.dismiss();
                            }
                        });

                        headerConfirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                TrackReporter.report(activity, ActivityUtils.getTrackingId(activity), "sdkDot", "sdkDot", "account_home_done", "", SdkConfig.dotType, true, DotConfig.eventMap.get("account_home_done"));

                                // returnData runs the select listener above, which sets
                                // selectedProvince and selectedCity; it must come before the
                                // address is built, or the previous selection would be sent.
                                areaPicker.returnData();
                                areaPicker.dismiss();
                                // For province A and city A1 this builds "中国,A,A1"; showProfile
                                // later shows the returned values as "A-A1".
                                String address = "中国," + selectedProvince + "," + selectedCity;
                                extraInfoPresenter.updateAddress(address);

                                // Stays in the loading state until the presenter calls back.
                                showLoading();
                            }
                        });

                    }
                })
                .setCyclic(false, false, false)
                .setSelectOptions(ActivityUtils.getProvinceIndex(activity), ActivityUtils.getCityIndex(activity))
                .setOutSideCancelable(true)
                .setLineSpacingMultiplier(2.0f)
                .build();

        // First level is the province list; the second level shows cities.get(i) for the province
        // at index i.
        areaPicker.setPicker(provinces, cities);
        areaPicker.show();
    }

    /**
     * Builds a year-month-day picker limited to dates from 1950-01-01 up to now, opening on the
     * birthday last saved through ActivityUtils.
     */
    private void showBirthdayPicker() {

        Calendar selectedDate = Calendar.getInstance();
        // The saved month is 0-based, as Calendar.set expects.
        selectedDate.set(ActivityUtils.getBirthYear(activity), ActivityUtils.getBirthMonth(activity), ActivityUtils.getBirthDay(activity));

        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // endDate keeps the current time from getInstance, so dates after today cannot be picked.
        startDate.set(1950, 0, 1);

        //时间选择器
        birthdayPicker = new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                birthday = format.format(date);
                try {
                    String[] arr = birthday.split("-");
                    ActivityUtils.saveBirthYear(activity, Integer.parseInt(arr[0]));
                    // The "MM" field is 1-based but Calendar months are 0-based, so one is
                    // subtracted. For "1990-03-15" this saves 1990, 2 and 15, and the next
                    // set(1990, 2, 15) reopens on 15 March.
                    ActivityUtils.saveBirthMonth(activity, Integer.parseInt(arr[1]) - 1);
                    ActivityUtils.saveBirthDay(activity, Integer.parseInt(arr[2]));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }).
                setDecorView(contentLayout)
                .isDialog(false)
                .setLayoutRes(ResourceUtils.getLayoutId("rsdk_fw_time_picker_content", activity),
                        new com.dalterio.framework.view.pickerview.listener.CustomListener() {
                            @Override
                            public void customLayout(final View v) {

                                final TextView titleTV = (TextView) v.findViewById(ResourceUtils.getViewId("rsdk_fw_ph_title_tv", activity));
                                final Button headerCancelBtn = (Button) v.findViewById(ResourceUtils.getViewId("rsdk_fw_pa_header_cancel_btn", activity));
                                final Button headerConfirmBtn = (Button) v.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_confirm_btn", activity));

                                titleTV.setText(activity.getString(
                                        ResourceUtils.getStringId("rsdk_fw_please_set_birthday", activity)));

                                headerCancelBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        birthdayPicker.dismiss();
                                    }
                                });

                                headerConfirmBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        TrackReporter.report(activity, ActivityUtils.getTrackingId(activity), "sdkDot", "sdkDot", "account_birthday_done", "", SdkConfig.dotType, true, DotConfig.eventMap.get("account_birthday_done"));

                                        // returnData runs onTimeSelect, which fills birthday
                                        // before it is sent below.
                                        birthdayPicker.returnData();
                                        birthdayPicker.dismiss();
                                        extraInfoPresenter.updateBirthday(birthday);

                                        showLoading();
                                    }
                                });

                            }
                        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .setLineSpacingMultiplier(2.0f)
                .setOutSideCancelable(true)
                .build();
        birthdayPicker.show();
    }

    /**
     * Builds a one-level picker over a fixed two-item list and opens it on the index last saved
     * through ActivityUtils.
     */
    private void showSexPicker() {

        final ArrayList<String> sexes = new ArrayList<>();

        // Index 0 is "男" and index 1 is "女"; the saved sex index refers to this order.
        sexes.add("男");
        sexes.add("女");

        sexPicker = new com.dalterio.framework.view.pickerview.OptionsPickerView.Builder(activity,
                new com.dalterio.framework.view.pickerview.OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // 返回的分别是三个级别的选中位置
                selectedSex = sexes.get(options1);

                ActivityUtils.saveSexIndex(activity, options1);

            }
        }).setDecorView(contentLayout)
                .isDialog(false)
                .setLayoutRes(ResourceUtils.getLayoutId("rsdk_fw_picker_content", activity),
                        new com.dalterio.framework.view.pickerview.listener.CustomListener() {
                            @Override
                            public void customLayout(final View v) {

                                final Button headerCancelBtn = (Button) v.findViewById(ResourceUtils.getViewId("rsdk_fw_pa_header_cancel_btn", activity));
                                final Button headerConfirmBtn = (Button) v.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_confirm_btn", activity));

                                headerCancelBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sexPicker.dismiss();
                                    }
                                });

                                headerConfirmBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        TrackReporter.report(activity, ActivityUtils.getTrackingId(activity), "sdkDot", "sdkDot", "account_sex_done", "", SdkConfig.dotType, true, DotConfig.eventMap.get("account_sex_done"));

                                        // returnData runs the select listener, which sets
                                        // selectedSex before it is compared below.
                                        sexPicker.returnData();
                                        sexPicker.dismiss();
                                        // "1" is male, "2" is female
                                        if (selectedSex.equals("男")) {
                                            extraInfoPresenter.updateSex("1");
                                        } else if (selectedSex.equals("女")) {
                                            extraInfoPresenter.updateSex("2");
                                        }

                                        showLoading();
                                    }
                                });

                            }
                        })
                .setCyclic(false, false, false)
                .setSelectOptions(ActivityUtils.getSexIndex(activity))
                .setLineSpacingMultiplier(2.0f)
                .setOutSideCancelable(true)
                .build();

        sexPicker.setPicker(sexes);
        sexPicker.show();
    }

    @Override
    public void showError(String code, String msg) {
        // Shows only the message; the code is not used here.
        showErrorToast(msg);
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter that loadData attached.
        extraInfoPresenter.detach();
    }

    @Override
    public void setPresenter(ExtraInfoPresenter extraInfoPresenter) {
        this.extraInfoPresenter = extraInfoPresenter;
    }

    /**
     * Updates each row only when the response carries a value for it, so empty fields leave the
     * row text unchanged. Sex "2" and "1" show the localized women and man strings; any other
     * non-empty value shows "未设置". The birthday and the address also show "未设置" when that literal
     * is returned. Only rows with a real value are switched to the dark text colour.
     */
    @Override
    public void showProfile(BindInfo bindInfo) {

        if (!TextUtils.isEmpty(bindInfo.sex)) {
            if (bindInfo.sex.equals("2")) {
                sexText.setText(activity.getString(ResourceUtils.getStringId("rsdk_fw_women", activity)));
                sexText.setTextColor(Color.parseColor("#333333"));
            }
            else {
                if (bindInfo.sex.equals("1")) {
                    sexText.setText(activity.getString(ResourceUtils.getStringId("rsdk_fw_man", activity)));
                    sexText.setTextColor(Color.parseColor("#333333"));
                }
                else {
                    sexText.setText("未设置");
                }
            }
        }

        if (!TextUtils.isEmpty(bindInfo.birthday)) {
            if (bindInfo.birthday.equals("未设置")) {
                birthdayText.setText("未设置");
            }
            else {
                birthdayText.setText(bindInfo.birthday);
                birthdayText.setTextColor(Color.parseColor("#333333"));
            }
        }

        // The address row needs both province and city; country is compared only after these
        // checks pass.
        if (!TextUtils.isEmpty(bindInfo.province) && !TextUtils.isEmpty(bindInfo.city)) {
            if (bindInfo.country.equals("未设置") || bindInfo.province.equals("未设置") || bindInfo.city.equals("未设置")) {
                addressText.setText("未设置");
            }
            else {
                // Shown as province-city, without the country that updateAddress sends.
                addressText.setText(bindInfo.province + "-" + bindInfo.city);
                addressText.setTextColor(Color.parseColor("#333333"));
            }
        }

        // Ends the loading state started in loadData or by a picker's confirm button.
        hideLoading();
    }

    @Override
    public void showLoadFailure(String message, String error) {
        // Uses finishLoading rather than hideLoading, and shows the error argument rather than the
        // message.
        finishLoading();
        showErrorToast(error);
    }

    /**
     * Casts the inherited presenter field to PageRouter to open a page by name, such as
     * "set_avatar" or "set_nick_name".
     */
    private void navigate(String name) {
        ((PageRouter) this.presenter).openPage(name);
    }
}

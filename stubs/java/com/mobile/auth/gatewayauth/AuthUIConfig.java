/*
 * Stand-in for Alibaba Cloud's phone-number auth SDK (com.mobile.auth.gatewayauth, "one-click
 * login"), which no Maven registry serves. Only the members the SDK calls.
 */
package com.mobile.auth.gatewayauth;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The look of the auth page. The stand-in page uses the texts (logBtnText, switchAccText,
 * privacyAlertBtnContent, privacyBefore, appPrivacyOne/Two) and keeps the rest as given.
 */
public class AuthUIConfig {

    /**
     * Every setting is kept in this one map under its setter's name without "set", with two-value
     * setters such as setAppPrivacyOne stored as an Object array; the real AuthUIConfig instead
     * gives each setting its own field and typed getter, such as getLogBtnText, so the get(key)
     * lookup and the text fallback exist only in this stub.
     */
    private final Map<String, Object> values;

    AuthUIConfig(Map<String, Object> values) {
        this.values = new HashMap<>(values);
    }

    /** A setting as given to the builder (the key is the setter's name without "set"), or null. */
    public Object get(String key) {
        return values.get(key);
    }

    String text(String key, String fallback) {
        Object value = values.get(key);
        return value instanceof String && ((String) value).length() > 0 ? (String) value : fallback;
    }

    public static class Builder {

        private final Map<String, Object> values = new HashMap<>();

        public Builder setNavHidden(boolean value) {
            values.put("navHidden", value);
            return this;
        }

        public Builder setStatusBarHidden(boolean value) {
            values.put("statusBarHidden", value);
            return this;
        }

        public Builder setStatusBarUIFlag(int value) {
            values.put("statusBarUIFlag", value);
            return this;
        }

        public Builder setWebViewStatusBarColor(int value) {
            values.put("webViewStatusBarColor", value);
            return this;
        }

        public Builder setProtocolAction(String value) {
            values.put("protocolAction", value);
            return this;
        }

        public Builder setPageBackgroundPath(String value) {
            values.put("pageBackgroundPath", value);
            return this;
        }

        public Builder setPackageName(String value) {
            values.put("packageName", value);
            return this;
        }

        public Builder setLogoHidden(boolean value) {
            values.put("logoHidden", value);
            return this;
        }

        public Builder setSloganHidden(boolean value) {
            values.put("sloganHidden", value);
            return this;
        }

        public Builder setNumberColor(int value) {
            values.put("numberColor", value);
            return this;
        }

        public Builder setNumberSizeDp(int value) {
            values.put("numberSizeDp", value);
            return this;
        }

        public Builder setNumFieldOffsetY(int value) {
            values.put("numFieldOffsetY", value);
            return this;
        }

        public Builder setLogBtnText(String value) {
            values.put("logBtnText", value);
            return this;
        }

        public Builder setLogBtnTextColor(int value) {
            values.put("logBtnTextColor", value);
            return this;
        }

        public Builder setLogBtnTextSizeDp(int value) {
            values.put("logBtnTextSizeDp", value);
            return this;
        }

        public Builder setLogBtnHeight(int value) {
            values.put("logBtnHeight", value);
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int value) {
            values.put("logBtnMarginLeftAndRight", value);
            return this;
        }

        public Builder setLogBtnBackgroundPath(String value) {
            values.put("logBtnBackgroundPath", value);
            return this;
        }

        public Builder setLogBtnOffsetY(int value) {
            values.put("logBtnOffsetY", value);
            return this;
        }

        public Builder setLogBtnLayoutGravity(int value) {
            values.put("logBtnLayoutGravity", value);
            return this;
        }

        public Builder setSwitchAccHidden(boolean value) {
            values.put("switchAccHidden", value);
            return this;
        }

        public Builder setSwitchAccText(String value) {
            values.put("switchAccText", value);
            return this;
        }

        public Builder setSwitchAccTextColor(int value) {
            values.put("switchAccTextColor", value);
            return this;
        }

        public Builder setSwitchAccTextSizeDp(int value) {
            values.put("switchAccTextSizeDp", value);
            return this;
        }

        public Builder setSwitchOffsetY(int value) {
            values.put("switchOffsetY", value);
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            values.put("appPrivacyOne", new Object[]{name, url});
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            values.put("appPrivacyTwo", new Object[]{name, url});
            return this;
        }

        public Builder setPrivacyConectTexts(String[] value) {
            values.put("privacyConectTexts", value);
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int color) {
            values.put("appPrivacyColor", new Object[]{baseColor, color});
            return this;
        }

        public Builder setPrivacyBefore(String value) {
            values.put("privacyBefore", value);
            return this;
        }

        public Builder setPrivacyOffsetY(int value) {
            values.put("privacyOffsetY", value);
            return this;
        }

        public Builder setPrivacyState(boolean value) {
            values.put("privacyState", value);
            return this;
        }

        public Builder setPrivacyTextSize(int value) {
            values.put("privacyTextSize", value);
            return this;
        }

        public Builder setUncheckedImgPath(String value) {
            values.put("uncheckedImgPath", value);
            return this;
        }

        public Builder setCheckedImgPath(String value) {
            values.put("checkedImgPath", value);
            return this;
        }

        public Builder setCheckBoxWidth(int value) {
            values.put("checkBoxWidth", value);
            return this;
        }

        public Builder setScreenOrientation(int value) {
            values.put("screenOrientation", value);
            return this;
        }

        public Builder setPrivacyMargin(int value) {
            values.put("privacyMargin", value);
            return this;
        }

        public Builder setCheckBoxHeight(int value) {
            values.put("checkBoxHeight", value);
            return this;
        }

        public Builder setCheckboxHidden(boolean value) {
            values.put("checkboxHidden", value);
            return this;
        }

        public Builder setVendorPrivacyPrefix(String value) {
            values.put("vendorPrivacyPrefix", value);
            return this;
        }

        public Builder setVendorPrivacySuffix(String value) {
            values.put("vendorPrivacySuffix", value);
            return this;
        }

        public Builder setLogBtnToastHidden(boolean value) {
            values.put("logBtnToastHidden", value);
            return this;
        }

        public Builder setDialogWidth(int value) {
            values.put("dialogWidth", value);
            return this;
        }

        public Builder setDialogHeight(int value) {
            values.put("dialogHeight", value);
            return this;
        }

        public Builder setDialogBottom(boolean value) {
            values.put("dialogBottom", value);
            return this;
        }

        public Builder setProtocolGravity(int value) {
            values.put("protocolGravity", value);
            return this;
        }

        public Builder setProtocolLayoutGravity(int value) {
            values.put("protocolLayoutGravity", value);
            return this;
        }

        public Builder setPrivacyAlertIsNeedShow(boolean value) {
            values.put("privacyAlertIsNeedShow", value);
            return this;
        }

        public Builder setPrivacyAlertIsNeedAutoLogin(boolean value) {
            values.put("privacyAlertIsNeedAutoLogin", value);
            return this;
        }

        public Builder setPrivacyAlertAlignment(int value) {
            values.put("privacyAlertAlignment", value);
            return this;
        }

        public Builder setPrivacyAlertBackgroundColor(int value) {
            values.put("privacyAlertBackgroundColor", value);
            return this;
        }

        public Builder setPrivacyAlertMaskAlpha(float value) {
            values.put("privacyAlertMaskAlpha", value);
            return this;
        }

        public Builder setPrivacyAlertWidth(int value) {
            values.put("privacyAlertWidth", value);
            return this;
        }

        public Builder setPrivacyAlertHeight(int value) {
            values.put("privacyAlertHeight", value);
            return this;
        }

        public Builder setPrivacyAlertCornerRadiusArray(int[] value) {
            values.put("privacyAlertCornerRadiusArray", value);
            return this;
        }

        public Builder setPrivacyAlertTitleTextSize(int value) {
            values.put("privacyAlertTitleTextSize", value);
            return this;
        }

        public Builder setPrivacyAlertTitleColor(int value) {
            values.put("privacyAlertTitleColor", value);
            return this;
        }

        public Builder setPrivacyAlertTitleOffsetY(int value) {
            values.put("privacyAlertTitleOffsetY", value);
            return this;
        }

        public Builder setPrivacyAlertTitleContent(String value) {
            values.put("privacyAlertTitleContent", value);
            return this;
        }

        public Builder setPrivacyAlertContentHorizontalMargin(int value) {
            values.put("privacyAlertContentHorizontalMargin", value);
            return this;
        }

        public Builder setPrivacyAlertContentVerticalMargin(int value) {
            values.put("privacyAlertContentVerticalMargin", value);
            return this;
        }

        public Builder setPrivacyAlertContentTextSize(int value) {
            values.put("privacyAlertContentTextSize", value);
            return this;
        }

        public Builder setPrivacyAlertContentColor(int value) {
            values.put("privacyAlertContentColor", value);
            return this;
        }

        public Builder setPrivacyAlertContentBaseColor(int value) {
            values.put("privacyAlertContentBaseColor", value);
            return this;
        }

        public Builder setPrivacyAlertContentAlignment(int value) {
            values.put("privacyAlertContentAlignment", value);
            return this;
        }

        public Builder setPrivacyAlertBefore(String value) {
            values.put("privacyAlertBefore", value);
            return this;
        }

        public Builder setPrivacyAlertCloseBtnShow(boolean value) {
            values.put("privacyAlertCloseBtnShow", value);
            return this;
        }

        public Builder setPrivacyAlertTitleBackgroundColor(int value) {
            values.put("privacyAlertTitleBackgroundColor", value);
            return this;
        }

        public Builder setPrivacyAlertContentBackgroundColor(int value) {
            values.put("privacyAlertContentBackgroundColor", value);
            return this;
        }

        public Builder setPrivacyAlertBtnTextColor(int value) {
            values.put("privacyAlertBtnTextColor", value);
            return this;
        }

        public Builder setPrivacyAlertBtnTextSize(int value) {
            values.put("privacyAlertBtnTextSize", value);
            return this;
        }

        public Builder setPrivacyAlertBtnContent(String value) {
            values.put("privacyAlertBtnContent", value);
            return this;
        }

        public Builder setPrivacyAlertBtnGrivaty(int[] value) {
            values.put("privacyAlertBtnGrivaty", value);
            return this;
        }

        public Builder setTapPrivacyAlertMaskCloseAlert(boolean value) {
            values.put("tapPrivacyAlertMaskCloseAlert", value);
            return this;
        }

        public Builder setPrivacyAlertBtnHorizontalMargin(int value) {
            values.put("privacyAlertBtnHorizontalMargin", value);
            return this;
        }

        public Builder setPrivacyAlertBtnBackgroundImgPath(String value) {
            values.put("privacyAlertBtnBackgroundImgPath", value);
            return this;
        }

        public Builder setPrivacyAlertBtnWidth(int value) {
            values.put("privacyAlertBtnWidth", value);
            return this;
        }

        public Builder setPrivacyAlertBtnHeigth(int value) {
            values.put("privacyAlertBtnHeigth", value);
            return this;
        }

        public Builder setPrivacyAlertBtnVerticalMargin(int value) {
            values.put("privacyAlertBtnVerticalMargin", value);
            return this;
        }

        public Builder setPrivacyAlertTitleTypeface(Typeface value) {
            values.put("privacyAlertTitleTypeface", value);
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(values);
        }
    }
}

package com.dalterio.framework.utils;

import org.json.JSONObject;

/**
 * Description: JSON 取值（与 JsonUtils 同一规则）
 **/
public class JsonHelper {

    /**
     * @Description: 取字符串，缺失时返回 ""
     **/
    public static String getString(JSONObject json, String key) {
        return JsonUtils.getString(json, key);
    }
}

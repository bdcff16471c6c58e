/*
 * Turns one CollectRecord into a flat string map, adds the send time and the properties as a JSON
 * string, signs the map with the app key, and posts it through HttpPoster. The caller's callback
 * receives the HTTP outcome.
 */
package com.dalterio.module.datacollect.cache;

import android.content.Context;

import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.module.datacollect.RastarCollectHttpCallback;
import com.dalterio.module.datacollect.http.HttpPoster;
import com.dalterio.module.datacollect.model.CollectRecord;
import com.dalterio.module.datacollect.model.PropertiesInfo;

import java.util.HashMap;

public class LogUploader {
 
	public static void upload(Context context,final CollectRecord msg,RastarCollectHttpCallback callback) {

	    try {
	    	HashMap<String,String> map=new HashMap<>();
	    	map.put("session_id", msg.getSessionId());
			map.put("from", msg.getFrom());
			map.put("caller_ver", msg.getCallerVer());
			map.put("type", msg.getType());
			map.put("cch_id", msg.getCchId());
			map.put("app_id", msg.getAppId());
			map.put("ver", msg.getVer());
			// The timestamp is taken when the upload runs, not when the record was made, so a
			// retried record carries its latest send time.
			map.put("ts", ""+TimeUtils.now());
			PropertiesInfo data = msg.getProperties();
			map.put("properties", PropertiesInfo.toJson(data).toString());
			// Signing runs after every field is in the map, so any field put after this call would
			// not be seen by addSign.
			UrlBuilder.addSign(map, AppKeyProvider.getInstance().getAppKey(context));
			HttpPoster.post("https://log-collect.example/common",map,callback);
	    } catch (Exception e) {
	         // An exception thrown before the post, such as a null record, is only printed, and
	         // the callback is never called for that upload.
	         e.printStackTrace();
	    }
	}

}

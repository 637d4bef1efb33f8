/*
 * Keeps one process-wide map from each "type_no" to its "name", parsed from a JSON array of
 * objects. getInstance creates the instance on its first call and fills the map from the data
 * argument; later calls ignore that argument. While the map is still empty, each call tries the
 * locally stored response of the config request instead. Parse errors are printed and swallowed,
 * so the map may stay empty.
 */
package com.obvotec.house.logic;

import android.content.Context;
import android.text.TextUtils;

import com.pelnolin.framework.local.NetworkDataDBHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseConfig {

	private static HouseConfig houseConfig;
	private static HashMap<String, String> map;

	private HouseConfig() {
	}

	public static HouseConfig getInstance(Context c) {
		return getInstance(c, null);
	}

	public static HouseConfig getInstance(Context c, Object data) {
		try {
			if (houseConfig == null) {
				houseConfig = new HouseConfig();
				map = new HashMap<String, String>();
				if (data != null && !TextUtils.isEmpty(data.toString())) {
					initData(data.toString());
				}
			}
			if (map.isEmpty()) {
				// fall back to the cached response of the config request
				String dbData = NetworkDataDBHelper.getInstance(c)
						.select("https://api.house.example/house/config.html",
								System.currentTimeMillis());
				if (!TextUtils.isEmpty(dbData)) {
					JSONObject j = new JSONObject(dbData);
					initData(j.optString("data"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return houseConfig;
	}

	private static void initData(String data) throws JSONException {
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject j = array.optJSONObject(i);
			String key = j.optString("type_no");
			String value = j.optString("name");
			// A repeated type_no keeps the last name read.
			map.put(key, value);
		}
	}

	public String getValue(String key) {
		return map.get(key);
	}

	public static HashMap<String, String> getMap() {
		return map;
	}

}

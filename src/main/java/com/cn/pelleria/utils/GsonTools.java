/*
 * Converts JSON text in two ways: JsonParser plus the recursive toObject build plain Map and List
 * trees, while the shared Gson instance binds JSON to entity classes and writes maps back to JSON.
 */
package com.cn.pelleria.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 与 Map/实体之间的转换。Map 里的值保持文本：数字、布尔都按 JSON 原文变成 String
 * （1 得到 "1"，不是 1.0），对象变成 Map，数组变成 List，所以嵌套列表是 List&lt;Map&lt;String,String&gt;&gt;。
 */
public class GsonTools {
	/**
	 * One Gson instance serves every call; it holds no per-call state.
	 */
	private static final Gson GSON = new Gson();

	@SuppressWarnings("unchecked")
	public static Map<String, Object> getMapData(String json) {
		// The cast only succeeds when the top-level JSON is an object; an array or a bare value
		// makes toObject return a List or String, and the cast then throws ClassCastException.
		return (Map<String, Object>) toObject(JsonParser.parseString(json));
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> getListData(String json) {
		// Likewise needs a top-level JSON array; the element casts are unchecked, so a non-object
		// item only fails when a caller reads it as a Map.
		return (List<Map<String, Object>>) toObject(JsonParser.parseString(json));
	}

	public static <T> T getResult(String json, Class<T> cls) {
		// Unlike the map methods, this uses Gson's field binding, so numbers and booleans land in
		// typed fields rather than as strings.
		return GSON.fromJson(json, cls);
	}

	public static String getMapJson(Map<String, Object> map) {
		return GSON.toJson(map);
	}

	/**
	 * Recurses through the tree; LinkedHashMap keeps the keys in their JSON order.
	 */
	private static Object toObject(JsonElement element) {
		if (element.isJsonObject()) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
				map.put(entry.getKey(), toObject(entry.getValue()));
			}
			return map;
		}
		if (element.isJsonArray()) {
			List<Object> list = new ArrayList<Object>();
			for (JsonElement item : (JsonArray) element) {
				list.add(toObject(item));
			}
			return list;
		}
		// A JSON null becomes a Java null, both as a map value and as a list item.
		if (element.isJsonNull()) {
			return null;
		}
		// Only primitives reach here; getAsString returns their literal text.
		return element.getAsString();
	}
}

/*
 * Parses one shop response with fastjson and exposes its success flag, its data object and the
 * whole object.
 */
package com.caltario.shop.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * 解析商城接口的返回：{"status":1,"msg":"...","data":{...}}，status 为 1 表示成功
 */
public class JsonParseUtils {

    private final JSONObject object;

    private JsonParseUtils(String json) {
        object = JSONObject.parseObject(json);
    }

    public static JsonParseUtils getInstance(String json) {
        return new JsonParseUtils(json);
    }

    public boolean parseStatus() {
        // getIntValue reads a missing status as 0, so a response without status counts as failure.
        return object.getIntValue("status") == 1;
    }

    public JSONObject parseData() {
        // Null when the response has no data field.
        return object.getJSONObject("data");
    }

    public JSONObject getObject() {
        return object;
    }
}

/*
 * Turns a Retrofit response body into T by parsing the same JSON twice. The first pass reads it as
 * BaseResponse to get code and msg, and the second maps it to the target type only when code is
 * 200. Every failure leaves as an IOException.
 */
package com.galrolor.agriculture.retrofit;

import android.util.Log;

import com.google.gson.Gson;
import com.galrolor.agriculture.entity.base.BaseResponse;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 通用解析：必须是BaseResponse格式的json，且code为200，才能进行下一步解析。
 */

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // An OkHttp body can be consumed only once, so it is buffered as a string for both parses.
        String response = value.string();
        String msg = "";
        try {
            // 先按BaseResponse解析出状态码和提示信息
            BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
            msg = baseResponse.getMsg();
            int code = baseResponse.getCode();
            if (code != 200) {
                Log.d("HttpManager", "err==：" + response);
                throw new IOException(baseResponse.getMsg());
            } else {
                return gson.fromJson(response, type);
            }
        } catch (Exception e) {
            // The non-200 IOException is also caught here and rethrown with the same msg. A
            // failure that happens before msg is read gets the generic parse-error text.
            if (msg == null || msg.equals("")){
                throw new IOException("数据解析异常");
            }else {
                throw new IOException(msg);
            }
        } finally {
            value.close();
        }
    }

}

/*
 * Fetches the captcha image: the base request parses the response first, and then the data, a
 * Base64 string, is replaced with a decoded Bitmap.
 */
package com.lantatec.android.ishare.api.request;

import android.graphics.BitmapFactory;

import com.lantatec.android.ishare.api.ApiRequest;
import com.minofen.appbasemodule.util.Base64Util;
import com.minofen.appbasemodule.http.ApiResponse;
import com.minofen.appbasemodule.http.HttpParam;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class ImageRequest extends ApiRequest {
    @Override
    protected void addParams(List<HttpParam> params) {
        super.addParams(params);
    }

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl + "/string/img";
    }

    @Override
    protected void parseData(ApiResponse response) {

        super.parseData(response);
        // The base parse runs first, so the data here is whatever it left in place.
        String image64 = (String) response.getData();
        try {

            byte[] photo = Base64Util.decode(image64.getBytes("ascii"));
            // Android's decodeByteArray returns null for bytes that are not an image, and in that
            // case the data becomes null.
            response.setData(BitmapFactory.decodeByteArray(photo, 0, photo.length));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }


    }
}

package com.lantatec.android.ishare.api.request;

import com.lantatec.android.ishare.api.ApiRequest;
import com.minofen.appbasemodule.http.HttpParam;

import java.util.List;

public class LogoutRequest extends ApiRequest {
    /**
     * The token being logged out; the profile's own is already cleared when this request is sent.
     */
    public String token;

    @Override
    protected void addHeaders(List<HttpParam> headers) {
        headers.add(new HttpParam("token", token));
        super.addHeaders(headers);
    }

    @Override
    protected String buildUrl(String baseUrl) {
        // The path segment is spelled "loginout" on the server side; keep it as is.
        return baseUrl + "/loginuser/loginout";
    }
}

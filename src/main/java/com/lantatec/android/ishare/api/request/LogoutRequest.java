package com.lantatec.android.ishare.api.request;

import com.lantatec.android.ishare.api.ApiRequest;

public class LogoutRequest extends ApiRequest {

    @Override
    protected String buildUrl(String baseUrl) {
        // The path segment is spelled "loginout" on the server side; keep it as is.
        return baseUrl + "/loginuser/loginout";
    }
}

package com.lantatec.android.ishare.api.request;

import com.lantatec.android.ishare.api.ApiRequest;
import com.minofen.appbasemodule.http.Param;

import java.util.List;

public class LoginRequest extends ApiRequest {
    public String userName;
    public String password;
    public String imageCode;


    @Override
    protected void addParams(List<Param> params) {
        // Fields are sent as given; a null field is passed on as-is to Param.
        params.add(new Param("loginName", userName));
        params.add(new Param("password", password));
        params.add(new Param("imgCode", imageCode));
        // Base params are added after the login fields, so they follow them in the list.
        super.addParams(params);

    }

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl + "/user/login";
    }

}

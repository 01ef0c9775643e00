/*
 * Posts a login to /user/login and sends the three public fields as loginName, password and
 * imgCode. The fields must be set before the request is sent, and the base request's parameters
 * are added after them.
 */
package com.lantatec.android.ishare.api.request;

import com.lantatec.android.ishare.api.ApiRequest;
import com.minofen.appbasemodule.http.HttpParam;

import java.util.List;

public class LoginRequest extends ApiRequest {
    public String userName;
    public String password;
    public String imageCode;


    @Override
    protected void addParams(List<HttpParam> params) {
        // Fields are sent as given; a null field is passed on as-is to HttpParam.
        params.add(new HttpParam("loginName", userName));
        params.add(new HttpParam("password", password));
        params.add(new HttpParam("imgCode", imageCode));
        super.addParams(params);

    }

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl + "/user/login";
    }

}

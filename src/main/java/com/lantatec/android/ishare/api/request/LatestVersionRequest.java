/*
 * Asks for the latest version record with appType fixed to android in the URL; it adds no
 * parameters beyond the base request's.
 */
package com.lantatec.android.ishare.api.request;

import com.lantatec.android.ishare.api.ApiRequest;
import com.minofen.appbasemodule.http.HttpParam;

import java.util.List;

public class LatestVersionRequest extends ApiRequest
{
    @Override
    protected void addParams(List<HttpParam> params)
    {
        super.addParams(params);
    }

    @Override
    protected String buildUrl(String baseUrl)
    {
        return baseUrl + "/version/queryLatestVersionRecord?appType=android";
    }
}

/*
 * Fetches the total money figure using only the base request's parameters.
 */
package com.lantatec.android.ishare.api.request;

import com.lantatec.android.ishare.api.ApiRequest;

public class TotalMoneyRequest extends ApiRequest {

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl + "/finance/getTotalMoney";
    }
}

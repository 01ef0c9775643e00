/*
 * Runs one HTTP call to the app's API as a Runnable: run builds the URL from the configured base,
 * gathers body parameters and headers from overridable hooks, sends the request, unwraps the JSON
 * envelope in place and then hands the result to a listener on the main thread. Subclasses must
 * supply buildUrl and may add parameters, change the timeout or set a class for decoding the
 * payload. The response field is written on the worker thread and read later by the posted
 * listener task, so the listener sees what run stored.
 */
package com.lantatec.android.ishare.api;

import android.os.Handler;
import android.os.Looper;

import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.appbase.AppConfig;
import com.lantatec.android.ishare.appbase.AppManager;
import com.lantatec.android.ishare.jsonbean.UserProfile;
import com.minofen.appbasemodule.utils.CommonUtils;
import com.minofen.appbasemodule.utils.GsonUtils;
import com.minofen.appbasemodule.util.NumberUtils;
import com.minofen.appbasemodule.http.ApiResponse;
import com.minofen.appbasemodule.http.HttpClient;
import com.minofen.appbasemodule.http.HttpParam;
import com.minofen.appbasemodule.system.SystemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest implements Runnable {
   protected Class responseClass;
   private long requestId;
   protected ApiRequest.Listener listener;
   private String baseUrl;
   private Handler handler;
   protected ApiResponse response;
   protected Object data;
   private static String appVersion;

   protected ApiRequest() {
      this.baseUrl = AppConfig.getBaseUrl();
      // A main-looper handler, so notifyListener can deliver completion on the UI thread even
      // though run executes on a pool thread.
      this.handler = new Handler(Looper.getMainLooper());
   }

   public void setResponseClass(Class cls) {
      this.responseClass = cls;
   }

   public void setRequestId(long requestId) {
      this.requestId = requestId;
   }

   /**
    * The steps must stay in this order: parseResponse rewrites code, message and data in place
    * before the listener is notified, so listeners see the unwrapped result rather than the raw
    * body.
    */
   @Override
   public final void run() {
      String url = this.buildUrl(this.baseUrl);
      ArrayList<HttpParam> params = new ArrayList<>();
      this.addParams(params);
      ArrayList<HttpParam> headers = new ArrayList<>();
      this.addHeaders(headers);
      this.response = this.performRequest(url, params, headers);
      this.parseResponse(this.response);
      this.notifyListener();
   }

   public void setListener(ApiRequest.Listener listener) {
      this.listener = listener;
   }

   public Object getData() {
      return this.data;
   }

   protected ApiResponse performRequest(String url, List<HttpParam> params, List<HttpParam> headers) {
      // Three endpoints, matched by URL substring, go out as GET and every other URL is sent as
      // POST; for example a URL ending in /message/countMessage is fetched with GET, one ending in
      // /user/login is posted.
      return !url.contains("/string/img") && !url.contains("/message/countMessage") && !url.contains("/finance/getTotalMoney")?HttpClient.post(url, params, headers, this.getTimeout()):HttpClient.get(url, params, headers, this.getTimeout());
   }

   /**
    * Does nothing without a listener; otherwise the call is posted, so onComplete runs later on
    * the main thread, not inside run.
    */
   protected void notifyListener() {
      if (this.listener != null) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               ApiRequest.this.listener.onComplete(ApiRequest.this.requestId, ApiRequest.this, ApiRequest.this.response);
            }
         });
      }

   }

   private void parseResponse(ApiResponse response) {
      if (response != null) {
         // A code of -99 gets the app's connection-failure prompt as its message, and the envelope
         // is not parsed in that case.
         if (response.getCode() == -99) {
            response.setMessage(AppManager.instance.getContext().getString(R.string.http_connect_failed_prompt));
         } else {
            Object resp = response.getData();
            if (resp != null && resp instanceof String) {
               // Data is cleared first, so a body that is not valid JSON or lacks one of the keys
               // ends up with null data rather than the raw text.
               response.setData(null);

               try {
                  JSONObject jsonObject = new JSONObject((String)resp);
                  String errorCode = jsonObject.getString("errorCode");
                  String message = jsonObject.getString("errorMsg");
                  boolean success = jsonObject.getBoolean("success");
                  // Derives the code: success true with an empty errorCode gives 0, success false
                  // with an empty errorCode gives -100, and a non-empty errorCode such as "1002"
                  // overrides both and gives 1002.
                  int code = success?0:-100;
                  if (!CommonUtils.isEmpty(errorCode)) {
                     code = NumberUtils.parseInt(errorCode);
                  }

                  response.setCode(code);
                  response.setMessage(message);
                  // Only the envelope's value string is passed on; if responseClass is set,
                  // parseData replaces it with a decoded object.
                  String value = jsonObject.getString("value");
                  response.setData(value);
                  this.parseData(response);
               } catch (JSONException ex) {
                  ex.printStackTrace();
               }

            }
         }
      }
   }

   /**
    * Without a response class the value string stays as the data. An empty string becomes null
    * data, and a Gson failure is logged, leaving the string in place.
    */
   protected void parseData(ApiResponse response) {
      try {
         if (this.responseClass == null) {
            return;
         }

         String json = (String)response.getData();
         Object result = null;
         if (!CommonUtils.isEmpty(json)) {
            result = GsonUtils.gson.fromJson(json, this.responseClass);
         }

         response.setData(result);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Adds the session token only when one is stored, so logged-out calls carry no token header.
    * The app version is read once and cached in a static shared by all requests.
    */
   protected void addHeaders(List<HttpParam> headers) {
      String t = UserProfile.get().getUserToken();
      if (!CommonUtils.isEmpty(t)) {
         headers.add(new HttpParam("token", t));
      }

      if (appVersion == null) {
         appVersion = SystemInfo.getAppVersion();
      }

      headers.add(new HttpParam("t", "android"));
      headers.add(new HttpParam("v", appVersion));
      headers.add(new HttpParam("osVersion", SystemInfo.getOsVersion()));
      headers.add(new HttpParam("Accept", "application/json"));
      headers.add(new HttpParam("Content-type", "application/json"));
   }

   protected abstract String buildUrl(String baseUrl);

   /**
    * Hook for subclasses; the base request sends no parameters.
    */
   protected void addParams(List<HttpParam> params) {
   }

   /**
    * Passed to both get and post; subclasses may override it.
    */
   protected int getTimeout() {
      return 10000;
   }

   /**
    * Receives each finished request with the id set through setRequestId, and is called on the
    * main thread.
    */
   interface Listener {
      void onComplete(long requestId, ApiRequest request, ApiResponse response);
   }
}

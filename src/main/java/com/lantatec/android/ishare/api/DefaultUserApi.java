/*
 * Implements the user API on top of BaseApi: each public call builds a specific request and sends
 * it, and handleResponse turns finished requests into callback results. The UserProfile loaded in
 * init holds the login state; a successful login writes the token and account details into it and
 * saves it, while logout clears the token and saves, so isLoggedIn reflects both.
 */
package com.lantatec.android.ishare.api;

import android.content.Context;

import com.lantatec.android.ishare.api.request.ImageRequest;
import com.lantatec.android.ishare.api.request.LatestVersionRequest;
import com.lantatec.android.ishare.api.request.LoginRequest;
import com.lantatec.android.ishare.api.request.LogoutRequest;
import com.lantatec.android.ishare.api.request.MessageCountRequest;
import com.lantatec.android.ishare.jsonbean.AppUpdateInfo;
import com.lantatec.android.ishare.jsonbean.UserProfile;
import com.minofen.appbasemodule.utils.CommonUtils;
import com.minofen.appbasemodule.http.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultUserApi extends BaseApi {
   UserProfile profile;

   @Override
   public void init(Context context) {
      super.init(context);
      this.profile = UserProfile.get();
   }

   @Override
   public void logout() {
      // The server is told with the token being dropped; the request reads it only later, on a
      // pool thread, so it is handed over here.
      LogoutRequest request = new LogoutRequest();
      request.token = this.profile.getUserToken();
      this.sendRequest(request, null);
      this.profile.setUserToken(null);
      this.profile.save();
   }

   @Override
   public UserProfile getProfile() {
      return this.profile;
   }

   @Override
   public boolean isLoggedIn() {
      // Logged in means a profile exists and it holds a non-empty token.
      return this.profile != null && !CommonUtils.isEmpty(this.profile.getUserToken());
   }

   @Override
   public void login(String username, String password, String code, UserApi.Callback callback) {
      // With an empty username or password no request is sent and the callback is never called.
      if (!CommonUtils.isEmpty(username) && !CommonUtils.isEmpty(password)) {
         LoginRequest request = new LoginRequest();
         request.userName = username;
         request.password = password;
         request.imageCode = code;
         this.sendRequest(request, callback);
      }
   }

   @Override
   public void getCaptchaImage(UserApi.Callback callback) {
      this.sendRequest(new ImageRequest(), callback);
   }

   @Override
   public void getShareConfig(UserApi.Callback callback) {
      // Sends the same message-count request as getMessages.
      this.sendRequest(new MessageCountRequest(), callback);
   }

   @Override
   public void checkUpdate(UserApi.Callback callback) {
      LatestVersionRequest request = new LatestVersionRequest();
      // Setting a response class makes the callback's data an AppUpdateInfo object instead of the
      // raw value string.
      request.setResponseClass(AppUpdateInfo.class);
      this.sendRequest(request, callback);
   }

   @Override
   public void getMessages(UserApi.Callback callback) {
      this.sendRequest(new MessageCountRequest(), callback);
   }

   @Override
   protected void handleResponse(long requestId, ApiRequest request, ApiResponse response, UserApi.Callback callback) {
      // requestData for the callback is the request's own data field, which ApiRequest subclasses
      // may set.
      Object data = request.getData();
      int code = response.getCode();
      String message = response.getMessage();
      if (request instanceof LoginRequest) {
         // On a zero code the response data is cast to String and read as JSON holding token, tag
         // and userType; these are copied into the profile together with the entered username and
         // saved. If a key is missing the parse throws, the profile stays unchanged, yet the
         // callback below still reports code 0.
         if (response.getCode() == 0) {
            try {
               LoginRequest loginRequest = (LoginRequest)request;
               String resp = (String)response.getData();
               JSONObject jo = new JSONObject(resp);
               String userToken = jo.getString("token");
               String tag = jo.getString("tag");
               String userType = jo.getString("userType");
               this.profile.setUserAccount(loginRequest.userName);
               this.profile.setUserToken(userToken);
               this.profile.setTag(tag);
               this.profile.setUserType(userType);
               this.profile.save();
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }
      } else if (request instanceof LogoutRequest) {
      }

      if (callback != null) {
         try {
            // Exceptions thrown by the callback are caught and logged, since this runs inside a
            // task posted to the main thread.
            callback.onResult(code, message, response.getData(), data);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}

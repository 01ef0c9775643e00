/*
 * Declares the user-facing API: session state, login and logout, and requests whose outcomes
 * arrive through Callback.
 */
package com.lantatec.android.ishare.api;

import android.content.Context;

import com.lantatec.android.ishare.jsonbean.UserProfile;

public interface UserApi {
   void init(Context context);

   void logout();

   UserProfile getProfile();

   boolean isLoggedIn();

   void login(String username, String password, String code, UserApi.Callback callback);

   void getCaptchaImage(UserApi.Callback callback);

   void getShareConfig(UserApi.Callback callback);

   void checkUpdate(UserApi.Callback callback);

   void getMessages(UserApi.Callback callback);

   /**
    * Receives the response code and message, the response data, and the request's own data.
    */
   public interface Callback {
      void onResult(int code, String message, Object data, Object requestData);
   }
}

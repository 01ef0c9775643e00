/*
 * Process-wide singleton. init must run before any other method: login state, profile and
 * getUserApi all go through the userApi that init creates, and getContext returns null until init
 * has run. init also hands the context to the storage-path and area-loader singletons.
 */
package com.lantatec.android.ishare.appbase;

import android.content.Context;

import com.lantatec.android.ishare.api.DefaultUserApi;
import com.lantatec.android.ishare.api.UserApi;
import com.lantatec.android.ishare.jsonbean.UserProfile;
import com.minofen.appbasemodule.area.AreaLoader;
import com.minofen.appbasemodule.storage.StoragePaths;

/**
 * 应用全局状态: 应用 Context、用户接口和当前用户
 */
public class AppManager {
    /**
     * The public field and getInstance() return the same object.
     */
    public static final AppManager instance = new AppManager();
    private Context context;
    private UserApi userApi;

    private AppManager() {
    }

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * 在 Application.onCreate 里调用一次
     */
    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so an activity given here
        // is not held for the whole process.
        this.context = context.getApplicationContext();
        StoragePaths.instance.setContext(context);
        AreaLoader.instance.init(context);
        userApi = new DefaultUserApi();
        userApi.init(context);
    }

    public Context getContext() {
        return context;
    }

    public static UserApi getUserApi() {
        return instance.userApi;
    }

    /**
     * 清除登录状态 (token), 账号保留以便登录页预填
     */
    public void clearUserInfo() {
        userApi.logout();
    }

    public boolean isLogin() {
        return userApi.isLoggedIn();
    }

    public UserProfile getUserInfo() {
        return userApi.getProfile();
    }
}

/*
 * Every getter appends a fixed path to getBaseUrl(). getBaseUrl() reads the property on each call,
 * so changing the property affects all later calls without a restart.
 */
package com.lantatec.android.ishare.appbase;

/**
 * 服务器地址配置。所有地址都来自一个设置: 系统属性 ishare.baseUrl (运行和测试用它指向本机的服务器)。
 */
public class AppConfig {

    public static String getBaseUrl() {
        return System.getProperty("ishare.baseUrl", "https://app.company.example");
    }

    public static String getHomeUrl() {
        return getBaseUrl() + "/!/";
    }

    public static String getRegisterUrl() {
        return getBaseUrl() + "/mobile/register.htm";
    }

    public static String getForgetPasswordUrl() {
        return getBaseUrl() + "/mobile/forgetPassword.htm";
    }

    public static String getSplashUrl() {
        return getBaseUrl() + "/static/splash.png";
    }
}

/*
 * Tests UserApi against a StubBackend: login, later calls, logout, update check and captcha image.
 * Each test begins with a wiped restart, so data cached by earlier tests does not carry over.
 * restart(false) stands for a process restart that keeps the cache file. call sends one request
 * through a Callback, then idles the main looper until BaseApi has no pending callbacks. It also
 * checks that the callback ran on the main thread.
 */
package com.lantatec.android.ishare.api;

import android.graphics.Bitmap;
import android.os.Looper;

import com.lantatec.android.ishare.appbase.AppManager;
import com.lantatec.android.ishare.appbase.DataCache;
import com.lantatec.android.ishare.jsonbean.AppUpdateInfo;
import com.lantatec.android.ishare.jsonbean.UserProfile;
import com.minofen.appbasemodule.storage.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Consumer;

import backend.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class UserApiTest {
    StubBackend backend;
    UserApi api;

    @Before
    public void setUp() throws Exception {
        backend = new StubBackend();
        System.setProperty("ishare.baseUrl", backend.start(0));
        // A wiped restart: the cache file is deleted and the in-memory state is dropped before the
        // API is fetched.
        restart(true);
        api = AppManager.getUserApi();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * A process restart: the in-memory cache and profile (statics that outlive a Robolectric test)
     * are dropped and AppManager is initialised again; wipe also deletes the cache file.
     */
    public static void restart(boolean wipe) throws Exception {
        if (wipe) {
            new File(StoragePaths.instance.getDataCacheFile()).delete();
        }
        // The private fields are reached by reflection; only DataCache's map is cleared, and the
        // DataCache.instance object stays.
        Field cache = DataCache.class.getDeclaredField("cache");
        cache.setAccessible(true);
        cache.set(DataCache.instance, null);
        Field profile = UserProfile.class.getDeclaredField("profile");
        profile.setAccessible(true);
        // profile is static, so the target object is null.
        profile.set(null, null);
        AppManager.instance.init(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until every request sent through the user API has been handled. */
    public static void awaitHandled() throws InterruptedException {
        // Cast to BaseApi to read its collection of pending callbacks.
        BaseApi api = (BaseApi) AppManager.getUserApi();
        // 500 rounds with a 10 ms sleep cap the wait at about 5 s; each round first idles, so
        // responses posted to the main looper are delivered.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (api.callbacks.isEmpty()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("no response within 5 s");
    }

    /** Sends one request and returns {code, message, data}; the callback must run on the main thread. */
    static Object[] call(Consumer<UserApi.Callback> send) throws InterruptedException {
        // Four slots: code, message, data, and whether the callback ran on the main looper.
        final Object[] result = new Object[4];
        send.accept(new UserApi.Callback() {
            @Override
            public void onResult(int code, String message, Object data, Object requestData) {
                result[0] = code;
                result[1] = message;
                result[2] = data;
                result[3] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        awaitHandled();
        // This also fails if the callback never ran, because result[3] would then still be null.
        assertEquals(Boolean.TRUE, result[3]);
        return result;
    }

    @Test
    public void loginSendsTokenAndProfileSurvivesRestart() throws Exception {
        // Before login the call gets code 1000101, which later shows up again once the token is
        // dropped.
        assertEquals(1000101, call(api::getShareConfig)[0]);
        Object[] login = call(cb -> api.login("13800000001", "ishare123", "", cb));
        assertEquals(0, login[0]);
        assertTrue(api.isLoggedIn());
        // After login the same call returns data "3".
        assertEquals("3", call(api::getShareConfig)[2]);
        assertEquals("3", call(api::getMessages)[2]);

        // Keeps the cache file, so the login and profile must come back from disk.
        restart(false);
        UserProfile profile = AppManager.getInstance().getUserInfo();
        assertTrue(AppManager.getInstance().isLogin());
        assertEquals("13800000001", profile.getUserAccount());
        assertEquals("agent", profile.getTag());
        assertEquals("1", profile.getUserType());
        assertEquals("3", call(AppManager.getUserApi()::getShareConfig)[2]);
    }

    @Test
    public void logoutTellsServerClearsTokenKeepsAccount() throws Exception {
        call(cb -> api.login("13900000002", "abc456789", "", cb));
        String token = api.getProfile().getUserToken();

        // Clears the login locally; awaitHandled then lets the logout request finish before the
        // restart.
        AppManager.getInstance().clearUserInfo();
        assertFalse(api.isLoggedIn());
        awaitHandled();
        restart(false);
        UserProfile profile = AppManager.getInstance().getUserInfo();
        assertFalse(AppManager.getInstance().isLogin());
        assertEquals("13900000002", profile.getUserAccount());
        // the server has dropped the token the logout request carried
        profile.setUserToken(token);
        // With the old token put back, the server still answers 1000101.
        assertEquals(1000101, call(AppManager.getUserApi()::getMessages)[0]);
    }

    @Test
    public void checkUpdateGivesLatestRecordAndGetCaptchaImageABitmap() throws Exception {
        AppUpdateInfo info = (AppUpdateInfo) call(api::checkUpdate)[2];
        assertEquals("2", info.getVersionNo());
        assertEquals("1. 修复已知问题\n2. 优化文件下载", info.getVersionInfo());
        assertFalse(info.getIsMustUpdate());
        assertTrue(call(api::getCaptchaImage)[2] instanceof Bitmap);
    }

    @Test
    public void handledCallbacksAreRemoved() throws Exception {
        // Null callbacks still add one pending entry each; awaitHandled fails unless both are
        // removed once handled.
        api.getCaptchaImage(null);
        api.checkUpdate(null);
        assertEquals(2, ((BaseApi) api).callbacks.size());
        awaitHandled();
    }
}

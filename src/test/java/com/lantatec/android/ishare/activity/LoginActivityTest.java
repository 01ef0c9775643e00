/*
 * Robolectric tests of LoginActivity against a fresh stub backend for each test. They cover the
 * login button's length rules, the phone-format prompt, and a good login that stores a UserProfile
 * and finishes with RESULT_OK. They also cover the server's error toast, the captcha that appears
 * after repeated failures and its refresh, the password eye toggle, the two links to the web
 * screen, and back. setUp caches the input and button views. The login helper types a phone and
 * password, taps, and waits for the reply to be handled.
 */
package com.lantatec.android.ishare.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.activity.webview.WebViewActivity;
import com.lantatec.android.ishare.api.UserApiTest;
import com.lantatec.android.ishare.appbase.AppConfig;
import com.lantatec.android.ishare.jsonbean.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {
    StubBackend backend;
    LoginActivity activity;
    /**
     * All four views are looked up once in setUp and reused by every test.
     */
    EditText phone, password, captcha;
    View login;

    @Before
    public void setUp() throws Exception {
        backend = new StubBackend();
        System.setProperty("ishare.baseUrl", backend.start(0));
        UserApiTest.restart(true);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        phone = activity.findViewById(R.id.etjobnumber);
        password = activity.findViewById(R.id.etPassWord);
        captcha = activity.findViewById(R.id.et_imgCodevalue);
        login = activity.findViewById(R.id.tv_login);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Only phone and password are set, so whatever is already in the captcha field is sent along
     * unchanged.
     */
    private void login(String user, String pwd) throws InterruptedException {
        phone.setText(user);
        password.setText(pwd);
        login.performClick();
        UserApiTest.awaitHandled();
    }

    /** Three wrong passwords, then a fourth try: the server asks for the captcha. */
    private void failUntilCaptcha() throws InterruptedException {
        // Only the toast after the last of the four attempts is checked; the earlier ones are
        // overwritten.
        for (int i = 0; i < 4; i++) {
            login("13800000001", "wrong-pass");
        }
        assertEquals("请输入图形验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_imgCode).getVisibility());
        assertNotNull(captchaBitmap());
    }

    /**
     * Returns null when the image view has no drawable yet. The cast assumes that any drawable it
     * has is a BitmapDrawable.
     */
    private Object captchaBitmap() {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.sdv_imgCode)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private void assertClosedWithOk() {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void buttonNeedsElevenCharPhoneAndSixCharPassword() {
        // Worked cases: 10 digits with 6 characters is disabled, 11 digits with 5 characters is
        // disabled, and only 11 digits with 6 characters enables the button.
        phone.setText("1380000000");
        password.setText("ishare");
        assertFalse(login.isEnabled());
        phone.setText("13800000001");
        password.setText("ishar");
        assertFalse(login.isEnabled());
        password.setText("ishare");
        assertTrue(login.isEnabled());
    }

    @Test
    public void phoneFailingTheRuleShowsPrompt() throws Exception {
        // The number has 11 digits, so the button is enabled, but the leading 2 fails the phone
        // rule. The app shows its phoneRule string and stays open.
        login("23800000001", "ishare123");
        assertEquals(activity.getString(R.string.phoneRule), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rightLoginStoresProfileAndClosesWithOk() throws Exception {
        login("13800000001", "ishare123");
        assertClosedWithOk();
        UserProfile profile = UserProfile.get();
        // The stored token is 32 characters long.
        assertEquals(32, profile.getUserToken().length());
        assertEquals("agent", profile.getTag());
        assertEquals("1", profile.getUserType());
    }

    @Test
    public void wrongLoginShowsServerMessage() throws Exception {
        login("13800000001", "wrong-pass");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After a single failure the captcha row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_imgCode).getVisibility());
    }

    @Test
    public void captchaAfterRepeatedFailuresNeedsFourCharacters() throws Exception {
        failUntilCaptcha();
        // Phone and password still hold 11 and 10 characters, so only the empty captcha keeps the
        // button disabled.
        assertFalse(login.isEnabled());
        password.setText("ishare123");
        // One character short of the code the stub issued keeps the button disabled; the full code
        // enables it.
        captcha.setText(backend.lastCaptcha().substring(0, 3));
        assertFalse(login.isEnabled());
        captcha.setText(backend.lastCaptcha());
        assertTrue(login.isEnabled());
        login.performClick();
        UserApiTest.awaitHandled();
        assertClosedWithOk();
    }

    @Test
    public void tappingImageOrWrongCodeFetchesNewCaptcha() throws Exception {
        failUntilCaptcha();
        String code = backend.lastCaptcha();
        Object image = captchaBitmap();
        activity.findViewById(R.id.sdv_imgCode).performClick();
        UserApiTest.awaitHandled();
        // A tap on the image must change both the shown bitmap and the code the backend issued.
        assertNotEquals(image, captchaBitmap());
        assertNotEquals(code, backend.lastCaptcha());

        code = backend.lastCaptcha();
        image = captchaBitmap();
        // Picks a value certain to differ from the current code: "1111" if the code is "0000",
        // otherwise "0000".
        captcha.setText(code.equals("0000") ? "1111" : "0000");
        login("13800000001", "ishare123");
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code also makes the app load a fresh image.
        assertNotEquals(image, captchaBitmap());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eyeTogglesMaskingAndIcon() {
        ImageView eye = activity.findViewById(R.id.iv_seePwd);
        // The first tap shows the password in plain text with the open-eye icon; the second tap
        // masks it again with the closed-eye icon.
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.mipmap.icon_login_pwd_eye_open, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.mipmap.icon_login_pwd_eye_close, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void forgetPasswordAndRegisterOpenWebViewScreen() {
        activity.findViewById(R.id.tv_forgetPwd).performClick();
        Intent forget = shadowOf(activity).getNextStartedActivity();
        // The intent is resolved through the package manager to confirm that its action leads to
        // WebViewActivity.
        assertEquals(AppConfig.getForgetPasswordUrl(), forget.getStringExtra("url"));
        assertEquals(WebViewActivity.class.getName(),
                activity.getPackageManager().resolveActivity(forget, 0).activityInfo.name);
        activity.findViewById(R.id.tv_register).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppConfig.getRegisterUrl(), register.getStringExtra("url"));
        // Register uses the same action as forget-password, so it opens the same web screen with
        // its own url extra.
        assertEquals(forget.getAction(), register.getAction());
    }

    @Test
    public void backClosesWithOk() {
        // Back ends the screen the same way a successful login does.
        activity.onBackPressed();
        assertClosedWithOk();
    }
}

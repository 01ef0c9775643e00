/*
 * Handles phone-and-password login. It keeps the login button enabled or disabled as the user
 * types, sends the login through UserApi, and shows an image captcha when the server answers with
 * either of two error codes. onCreate binds the views and then registers listeners, in that order.
 * Every edit in the three fields runs updateLoginButton, and a login response can make the captcha
 * required from then on through lastErrorCode. Every way of leaving the screen (success, back key,
 * back panel) sets RESULT_OK and finishes, and finish also hides the soft keyboard.
 */
package com.lantatec.android.ishare.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.api.UserApi;
import com.lantatec.android.ishare.appbase.AppConfig;
import com.lantatec.android.ishare.appbase.AppManager;
import com.lantatec.android.ishare.jsonbean.UserProfile;
import com.lantatec.android.ishare.util.PhoneNumberValidator;
import com.lantatec.android.ishare.widget.ClearEditText;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.ActivityBase;

/**
 * Serves as the click handler for all five tappable views and as the text-change listener for all
 * three input fields.
 */
public class LoginActivity extends ActivityBase implements View.OnClickListener, ClearEditText.TextChangeListener {
    Activity activity;
    ActionBarPanel.PanelAdapter actionBarPanel;
    public final static int OPEN_MAINACTIVITY = 99;
    public final static String OPENMAINACTIVITY = "open_mainActivity";

    UserApi accountService;


    /**
     * 密码 最大长度
     */
    public static final int MAXLENGTH_PASSWORD = 20;
    /**
     * 密码 最小长度
     */
    public static final int MINLENGTH_PASSWORD = 6;
    /**
     * 手机号 最大长度
     */
    public static final int MAXLENGTH_PHONE = 11;
    /**
     * 验证码 最大长度
     */
    public static final int MAXLENGTH_IMGCODE = 4;

    /**
     * False means the password is masked; togglePasswordVisibility reads the old value and then
     * flips it.
     */
    private boolean passwordVisible = false;
    private ClearEditText passwordInput;
    private ClearEditText phoneInput;
    private ClearEditText captchaInput;
    private LinearLayout captchaLayout;
    private ImageView passwordToggle;
    SimpleDraweeView captchaImage;
    private TextView loginButton;
    private TextView forgetPwdView;
    private TextView registerView;
    /**
     * Stays 0 until showCaptcha records one of the two captcha codes. It is assigned nowhere else,
     * so once set, the captcha stays required until the activity ends.
     */
    private int lastErrorCode;
    /**
     * Obtained at the end of onCreate and used by finish to hide the keyboard.
     */
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountService = AppManager.getUserApi();
        setContentView(R.layout.activity_login);
        activity = this;

        showActionBar(true);

        // Runs after activity is assigned, because the panel setup loads its icon through that
        // field.
        setActionBarPanel();

        // Binds views; must run before setListeners, which attaches listeners to them.
        initViews();

        setListeners();
        // Assigned after the views are bound. finish depends on it, and finish can only be
        // triggered by user actions after onCreate.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    }

    private void initViews() {

        passwordInput =  (ClearEditText) findViewById(R.id.etPassWord);
        phoneInput =  (ClearEditText) findViewById(R.id.etjobnumber);
        captchaInput =  (ClearEditText) findViewById(R.id.et_imgCodevalue);
        captchaLayout =  (LinearLayout) findViewById(R.id.ll_imgCode);
        passwordToggle = (ImageView) findViewById(R.id.iv_seePwd);
        captchaImage =  (SimpleDraweeView) findViewById(R.id.sdv_imgCode);
        loginButton = (TextView) findViewById(R.id.tv_login);
        forgetPwdView = (TextView) findViewById(R.id.tv_forgetPwd);
        registerView = (TextView) findViewById(R.id.tv_register);

        // The phone limit of 11 is also the exact length that updateLoginButton requires. The
        // captcha limit of 4 is the exact captcha length it requires.
        phoneInput.setMaxLength(MAXLENGTH_PHONE);
        passwordInput.setMaxLength(MAXLENGTH_PASSWORD);
        captchaInput.setMaxLength(MAXLENGTH_IMGCODE);

        // Pre-fills the phone field from a stored profile. The text-change listener is not
        // registered yet, so this does not run updateLoginButton.
        UserProfile profile = accountService.getProfile();
        if (profile != null) {
            phoneInput.setText(profile.getUserAccount());
        }

    }
    public void setActionBarPanel() {
        actionBarPanel = new ActionBarPanel.PanelAdapter(this,
                ActionBarPanel.Side.LEFT);

        Drawable leftNormalDrawable = ContextCompat.getDrawable(activity, R.mipmap.icon_login_back);

        actionBarPanel.addPanel(leftNormalDrawable, null);

        actionBarPanel.setPanelVisible(0, true);

        setActionBarPanel(actionBarPanel, null, new ActionBarPanel.PanelAdapter.OnPanelClickListener() {
            @Override
            public void onPanelClick(ActionBarPanel.Side side,
                                     ActionBarPanel.PanelAdapter panelAdapter, View panel,
                                     int position) {

                // Position 0 is the only panel added; the back panel leaves with the same
                // RESULT_OK as a successful login.
                if (side == ActionBarPanel.Side.LEFT && 0 == position) {
                    closeWithResult();
                }
            }
        });
    }

    private void setListeners() {

        loginButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        captchaImage.setOnClickListener(this);

        passwordInput.setTextChangeListener(this);
        phoneInput.setTextChangeListener(this);
        captchaInput.setTextChangeListener(this);

    }

    /**
     * Only the phone number is checked here. Password and captcha lengths are enforced earlier by
     * enabling or disabling the button, and all three values are trimmed first.
     */
    private void login() {
        String phone = phoneInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        String imgCode = captchaInput.getText().toString().trim();

        // An invalid number stops here with a toast, so no request is sent and no progress dialog
        // is shown.
        if (!PhoneNumberValidator.isValidPhoneNumber(phone)) {
            showToast(R.string.phoneRule);
            return;
        }

        // The callback hides this dialog whatever the response code is.
        showProgressDialog(true);
        accountService.login(phone, password, imgCode, new UserApi.Callback() {
            @Override
            public void onResult(int code, String message, Object data, Object requestData) {

                showProgressDialog(false);

                // Code 0 means success: the activity returns RESULT_OK with an empty Intent and
                // closes.
                if ( code == 0 ){
                    setResult(RESULT_OK, new Intent());
                    finish();
                }else{
                    showToast( message );
                }

                // Runs for every code, including 0; codes other than the two captcha codes fall
                // through the switch and do nothing.
                handleLoginError(code);

            }
        });

    }

    /**
     * Either captcha code reveals the captcha and re-evaluates the button. With an empty captcha
     * field the button turns off: an 11-digit phone and an 8-character password still leave it
     * disabled until 4 captcha characters are entered.
     */
    private void handleLoginError(int code) {
        switch (code) {
            case 1000203:
                showCaptcha(1000203);
                //必须显示图形验证码
                updateLoginButton();
                break;

            case 1000206:
                showCaptcha(1000206);
                updateLoginButton();
                break;
        }

    }

    /**
     * Recording the code is what makes updateLoginButton demand the captcha; a fresh image is then
     * fetched.
     */
    private void showCaptcha(int loginCode) {
        lastErrorCode = loginCode;
        captchaLayout.setVisibility(View.VISIBLE);
        loadCaptcha();
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_login:
                login();

                break;
            case R.id.tv_forgetPwd:
                // Opens the in-app web view through an action string limited to this package by
                // setPackage, passing the page address as the "url" extra.
                Intent intent = new Intent("com.lantatec.android.ishare.webview");
                intent.putExtra("url", AppConfig.getForgetPasswordUrl());
                intent.setPackage(getPackageName());
                startActivity(intent);
                break;
            case R.id.tv_register:
                Intent registerIntent = new Intent("com.lantatec.android.ishare.webview");
                registerIntent.putExtra("url", AppConfig.getRegisterUrl());
                registerIntent.setPackage(getPackageName());
                startActivity(registerIntent);
                break;

            case R.id.iv_seePwd:
                togglePasswordVisibility();

                break;

            // Tapping the captcha image fetches a new one.
            case R.id.sdv_imgCode:
                loadCaptcha();

                break;
        }
    }

    /**
     * The response code is ignored. Data is cast to Bitmap, and when it is null the previous image
     * stays in place.
     */
    private void loadCaptcha() {

        accountService.getCaptchaImage( new UserApi.Callback() {
            @Override
            public void onResult(int code, String message, Object data, Object requestData) {
                if (data != null) {
                    captchaImage.setImageBitmap((Bitmap) data);
                }
            }
        });

    }



    /**
     * Switches between masked and plain display and swaps the eye icon to match.
     */
    private void togglePasswordVisibility() {
        if (passwordVisible) {
            passwordInput
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
            passwordToggle.setImageResource(R.mipmap.icon_login_pwd_eye_close);
        } else {
            passwordInput
                    .setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
            passwordToggle.setImageResource(R.mipmap.icon_login_pwd_eye_open);
        }
        // Puts the cursor back at the end of the text after the display mode changes.
        Editable etext = passwordInput.getText();
        Selection.setSelection(etext, etext.length());
        passwordVisible = !passwordVisible;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void finish() {
        // The keyboard is hidden using the phone field's window token, which belongs to the same
        // window as the other fields.
        super.finish();

        inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK and finishes before the default back handling runs.
        closeWithResult();
        super.onBackPressed();
    }
    /**
     * Always RESULT_OK with an empty Intent, the same result that a successful login returns.
     */
    private void closeWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onTextChanged(CharSequence changedContent) {
        // Fires for edits in any of the three fields, so the button state always reflects all of
        // them.
        updateLoginButton();
    }

    /**
     * The button is enabled only when the phone has exactly 11 characters and the password has at
     * least 6, both after trimming. Once a captcha code has been seen, the captcha must also have
     * exactly 4 characters. Example: phone of 11 digits, password "abc12" (5) gives disabled; with
     * "abc123" it is enabled, or disabled if a captcha is required and empty.
     */
    private void updateLoginButton() {
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String imgCode = captchaInput.getText().toString().trim();

        if (phone.length() != MAXLENGTH_PHONE
                || password.length() < MINLENGTH_PASSWORD) {
            setLoginEnabled(false);
        } else {
            setLoginEnabled(true);

            // after these login errors the image code must be filled in too
            if (lastErrorCode == 1000206
                    || lastErrorCode == 1000203) {
                // Overrides the enable set just above whenever the captcha is required but not
                // exactly 4 characters long.
                if (imgCode.length() != MAXLENGTH_IMGCODE) {
                    setLoginEnabled(false);
                } else {
                    setLoginEnabled(true);
                }
            }
        }
    }

    /**
     * Sets the enabled flag and the matching background together, orange when enabled and gray
     * when disabled.
     */
    private void setLoginEnabled(boolean enabled) {
        int resId = R.drawable.bg_btn_login_orange;
        if (!enabled) {
            resId = R.drawable.bg_btn_login_gray;
        }
        loginButton.setEnabled(enabled);
        Drawable drawable = ContextCompat.getDrawable(activity, resId);
        loginButton.setBackground( drawable );
    }

    /**
     * Required by ClearEditText.TextChangeListener; losing focus needs no handling here.
     */
    @Override
    public void onLostFocus(View v) {
    }


}

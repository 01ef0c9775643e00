/*
 * Shows a splash image loaded from a configured URL, with a skip button that counts down, and
 * removes itself from the activity when the count ends or the button is pressed. initViews posts a
 * handler message with what 100 after one second. Each delivery lowers countdown and relabels the
 * button, then reposts itself until the count reaches zero, when finishSplash runs a removal
 * transaction. onDestroy drops any pending message.
 */
package com.lantatec.android.ishare.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.appbase.AppConfig;
import com.lantatec.android.ishare.util.AppStatusUtil;
import com.minofen.appbasemodule.ui.FragmentBase;

/**
 * 闪屏
 */

public class SplashFragment extends FragmentBase {

    /**
     * Seconds left. From 3 the ticks show 2s and 1s, and the third tick, at about three seconds,
     * ends the splash.
     */
    int countdown = 3;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == 100) {
                countdown--;
                if (countdown > 0) {
                    skipButton.setText("跳过" + "(" + String.valueOf(countdown) + "s)");
                    handler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    finishSplash();
                }
            }
            super.handleMessage(msg);

        };
    };

    CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            skipButton.setText("跳过" + "(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            skipButton.setText("跳过(0s)");
            finishSplash();
        }
    };

    private Button skipButton;

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        setLayoutRes(R.layout.acticity_splash);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }


    private void initViews(View view) {

        // When the app is already running, the image caches are cleared so the splash image is
        // fetched again rather than shown from cache.
        if (AppStatusUtil.isAppRunning(getActivity())) {
            Fresco.getImagePipeline().clearCaches();
        }

        String url = AppConfig.getSplashUrl();
        SimpleDraweeView splashImage = (SimpleDraweeView) view.findViewById(R.id.sdv_splash);
        splashImage.setImageURI(Uri.parse(url));

        skipButton = (Button) view.findViewById(R.id.bt_countdown);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finishSplash();
            }
        });
        skipButton.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(100, 1000);
    }

    private void finishSplash() {
        // Both the countdown and the skip button can reach this, and the activity may already be
        // gone or closing, in which case there is nothing to remove from.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.remove(this);
        // Allowing state loss lets the removal go through even after the activity has saved its
        // state, where a plain commit would throw.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeMessages(100);
            handler = null;
        }
        super.onDestroy();
    }
}

/*
 * Shows a splash layout, and after a 1.5 second delayed message either forwards a signed-in user
 * to MainActivity or reveals the login and guang buttons. The pending message is removed in
 * onDestroy. A new intent delivered to this instance with FLAG_ACTIVITY_CLEAR_TOP also forwards to
 * MainActivity.
 */
package com.dalreno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.model.SplashInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.SplashAPI;

public class SplashActivity extends BaseActivity implements View.OnClickListener,RequestListener {

    /**
     * 1500 ms, the wait before the handler decides between forwarding and showing the buttons.
     */
    private static final int DELAY_MILLIS = 1500;
    private static final int MSG_START_MAIN_ACTIVITY = 0x100;
    private static final int NEW_MSG_START_MAIN_ACTIVITY = 0x101;

    private Button mGuangButton;
    private Button mLoginButton;
    private RequestListenerWrapper mRequestListener;
    private SplashInfo mSplashInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mNewHandler.sendEmptyMessageDelayed(NEW_MSG_START_MAIN_ACTIVITY,
                DELAY_MILLIS);
        mGuangButton = (Button) findViewById(R.id.guang);
        mGuangButton.setOnClickListener(this);
        
        mLoginButton =  (Button) findViewById(R.id.login);
        mLoginButton.setOnClickListener(this);
      
    }

    private void getData() {
        AccountManager am = AccountManager.get(this);
        AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
        SplashAPI api = new SplashAPI(this, authToken);
        mRequestListener = new RequestListenerWrapper(this);
        api.showSplashList(mRequestListener);
    }

    private Handler mNewHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The newSplash view is hidden for any message before the switch, so the buttons or
            // the next screen replace it.
            findViewById(R.id.newSplash).setVisibility(View.GONE);
            switch (msg.what) {
                case NEW_MSG_START_MAIN_ACTIVITY:
                    // An authenticated default account goes straight to MainActivity and this
                    // activity finishes; otherwise the user picks login or guang.
                    if (hasAuthenticatedAccount()) {
                        startMainActivity();
                        mLoginButton.setVisibility(View.GONE);
                        mGuangButton.setVisibility(View.GONE);
                    } else {
                        mLoginButton.setVisibility(View.VISIBLE);
                        mGuangButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    @Override
    public void onComplete(Object response) {
        
    }

    @Override
    public void onException(RequestException e) {
        
    }

    /**
     * Asks the AccountManager whether the default account is authenticated; checked only once the
     * delay ends.
     */
    private boolean hasAuthenticatedAccount() {
        AccountManager am = AccountManager.get(this);
        return am.isAuthenticated(am.getDefaultAccount());
    }

    
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        case R.id.login:
            startActivity(new Intent(this, LoginActivity.class));
            break;
        // The guang button opens MainActivity without checking the account and, unlike
        // startMainActivity, keeps the splash in the back stack.
        case R.id.guang:
            startActivity(new Intent(this, MainActivity.class));
            break;
        }
        
        
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (shouldStartMainActivity(intent)) {
            startMainActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // A splash left before its delay ends opens nothing later.
        mNewHandler.removeMessages(NEW_MSG_START_MAIN_ACTIVITY);
        super.onDestroy();
    }

    /**
     * True only when the FLAG_ACTIVITY_CLEAR_TOP bit is set; other flags are ignored.
     */
    private boolean shouldStartMainActivity(Intent intent) {
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing keeps back navigation from MainActivity from returning to the splash.
        finish();
    }

}

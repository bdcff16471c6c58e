/*
 * Drives the SDK the way a game would: onCreate hands one shared callback to doInit, and when the
 * static loginAfterInit flag is set, a successful init starts userLogin from inside that callback,
 * so login always waits for init. Every SDK callback goes through event, which appends to the
 * public events list and prints it, so a driver can poll that list to follow progress. The pay and
 * role helpers build fixed sample data around the few values a caller passes in. Each lifecycle
 * override calls super first and then the SDK method of the same name.
 */
package com.dalterio.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The example game: what a game does with the SDK. It inits on create, logs in once init
 * succeeds, and offers pay, role, switch and exit calls; the lifecycle is forwarded. Every
 * callback of the SDK is kept in {@link #events} and printed.
 */
public class GameActivity extends Activity {

    /** What the SDK called back, oldest first, e.g. "onInitSuccess", "onLoginFail 取消登录". */
    public final List<String> events = new ArrayList<>();

    /** Whether to log in as soon as init succeeds, as most games do. */
    public static boolean loginAfterInit = true;

    /**
     * A single instance is handed to doInit. Every method funnels into event, so each entry is the
     * callback's name followed by the message or uid where one is given; onPaySuccess and the exit
     * callbacks record the name alone.
     */
    private final SJoyMsdkCallback callback = new SJoyMsdkCallback() {
        @Override
        public void onInitSuccess() {
            event("onInitSuccess");
            // The static flag is read when the callback fires, not when the activity is built, so
            // a driver must set it before init completes. Login is started with this activity as
            // its context.
            if (loginAfterInit) {
                SJoyMSDK.getInstance().userLogin(GameActivity.this);
            }
        }

        @Override
        public void onInitFail(String msg) {
            event("onInitFail " + msg);
        }

        @Override
        public void onLoginSuccess(Bundle bundle) {
            // A Bundle without a uid key gives null from getString, and the entry then reads
            // "onLoginSuccess uid=null".
            event("onLoginSuccess uid=" + bundle.getString("uid"));
        }

        @Override
        public void onLoginFail(String msg) {
            event("onLoginFail " + msg);
        }

        @Override
        public void onLogoutSuccess() {
            event("onLogoutSuccess");
        }

        @Override
        public void onLogoutFail(String msg) {
            event("onLogoutFail " + msg);
        }

        @Override
        public void onPaySuccess(Bundle bundle) {
            event("onPaySuccess");
        }

        @Override
        public void onPayFail(String msg) {
            event("onPayFail " + msg);
        }

        @Override
        public void onUserSwitchSuccess(Bundle bundle) {
            event("onUserSwitchSuccess uid=" + bundle.getString("uid"));
        }

        @Override
        public void onUserSwitchFail(String msg) {
            event("onUserSwitchFail " + msg);
        }

        @Override
        public void onExitGameSuccess() {
            event("onExitGameSuccess");
            // The activity is finished only after the SDK reports a successful exit, so
            // onExitGameFail leaves the game running.
            finish();
        }

        @Override
        public void onExitGameFail() {
            event("onExitGameFail");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init runs on every create of this activity, with an empty string as the second argument;
        // its outcome only reaches the events list through callback.
        SJoyMSDK.getInstance().doInit(this, "", callback);
    }

    /** Pays for an order of the game. */
    public void pay(String orderNo, String money) {
        // Only money and the order number come from the caller. The pay keys are snake_case while
        // role() uses camelCase, but the role id, name and server values are the same, so both
        // describe one role.
        HashMap<String, String> pay = new HashMap<>();
        pay.put("money", money);
        pay.put("order_no", orderNo);
        pay.put("order_name", "60钻石");
        pay.put("order_ext", "ext");
        pay.put("role_id", "r-1");
        pay.put("role_name", "剑客");
        pay.put("role_level", "10");
        pay.put("server_id", "s1");
        pay.put("server_name", "一区");
        SJoyMSDK.getInstance().userPay(this, pay);
    }

    /** The game's role, as its role calls hand it over. */
    public static HashMap<String, String> role(String level) {
        // Builds a new map on each call for the same fixed role; only the level changes between
        // calls.
        HashMap<String, String> role = new HashMap<>();
        role.put("roleId", "r-1");
        role.put("roleName", "剑客");
        role.put("roleLevel", level);
        role.put("serverId", "s1");
        role.put("serverName", "一区");
        role.put("balance", "0");
        role.put("vip", "1");
        role.put("partyName", "");
        // Both times are whole Unix seconds taken at call time, so every call reports creation as
        // now; e.g. 12999 ms becomes 12.
        role.put("timeCreate", String.valueOf(System.currentTimeMillis() / 1000));
        role.put("timeLevelUp", String.valueOf(System.currentTimeMillis() / 1000));
        return role;
    }

    public void enterGame() {
        // Entering the game always reports level "10", whatever level levelUp last sent.
        SJoyMSDK.getInstance().roleEnterGame(role("10"));
    }

    public void levelUp(String level) {
        SJoyMSDK.getInstance().roleUpgrade(role(level));
    }

    public void switchAccount() {
        SJoyMSDK.getInstance().userSwitch(this);
    }

    @Override
    public void onBackPressed() {
        // super is never called here, so the back key does not close the activity; it stays open
        // until onExitGameSuccess finishes it.
        SJoyMSDK.getInstance().doExitGame(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SJoyMSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SJoyMSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SJoyMSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SJoyMSDK.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SJoyMSDK.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SJoyMSDK.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, so the SDK sees every activity result this activity receives.
        SJoyMSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SJoyMSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SJoyMSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SJoyMSDK.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * Entries are only ever appended, never cleared, so once an event has been seen, later checks
     * for it stay true.
     */
    private void event(String event) {
        events.add(event);
        System.out.println("[game] " + event);
    }
}

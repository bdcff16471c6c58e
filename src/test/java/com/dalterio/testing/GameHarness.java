package com.dalterio.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalterio.example.GameActivity;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The example game hosting the SDK under Robolectric, against the stand-in server in-process.
 * Each test class runs in a JVM of its own (surefire); between the tests of one class
 * {@link #start} clears the SDK's process-wide state, as a new process of the game would have.
 */
public class GameHarness {

    public static final String APP_ID = "1001";
    public static final String APP_KEY = "example-app-key";
    private static final long TIMEOUT_MS = 20000;

    public final StubServer server;
    public ActivityController<GameActivity> controller;
    public GameActivity game;

    private GameHarness(StubServer server) {
        this.server = server;
    }

    /** Starts the server and clears the SDK's state; the privacy policy counts as agreed. */
    public static GameHarness start() throws Exception {
        return start(true);
    }

    public static GameHarness start(boolean policyAgreed) throws Exception {
        resetStatics();
        GameHarness harness = new GameHarness(StubServer.startAndPoint().app(APP_ID, APP_KEY));
        ActivityUtils.setPolicyAgreed(RuntimeEnvironment.getApplication(), policyAgreed);
        return harness;
    }

    /** Launches the game (which inits on create) without logging in after init. */
    public GameActivity launch() {
        GameActivity.loginAfterInit = false;
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        return game;
    }

    /** Launches the game and waits for onInitSuccess. */
    public GameActivity launchAndInit() {
        launch();
        awaitEvent("onInitSuccess");
        return game;
    }

    public void stop() throws Exception {
        System.clearProperty(StubServer.SERVER_PROPERTY);
        server.shutdown();
    }

    /** Runs the main looper and waits until the condition holds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the main looper and the network run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Waits for a game callback that starts with the prefix, and returns it. */
    public String awaitEvent(String prefix) {
        final String[] found = new String[1];
        await("the game's callback " + prefix + " (had " + game.events + ")", () -> {
            for (String event : game.events) {
                if (event.startsWith(prefix)) {
                    found[0] = event;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for a showing dialog of the given class (or a subclass), and returns it. */
    public static <T extends Dialog> T awaitDialog(Class<T> type) {
        final Dialog[] found = new Dialog[1];
        await("a showing " + type.getSimpleName(), () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(dialog) && dialog.isShowing()) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /** The view of the dialog with the given id name, e.g. "rsdk_common_ag_agree_btn". */
    public static View view(Dialog dialog, String idName) {
        View view = dialog.findViewById(ResourceUtils.getViewId(idName, dialog.getContext()));
        if (view == null) {
            fail("no view " + idName + " in " + dialog);
        }
        return view;
    }

    public static void click(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }

    /** Clears the SDK's singletons and flags, as a new process would have them. */
    public static void resetStatics() throws Exception {
        set("com.dalterio.msdk.SJoyMSDK", "instance", null);
        set("com.dalterio.msdk.SJoyMSDK", "platform", null);
        set("com.dalterio.msdk.bridge.MsdkBridge", "mPlatform", null);
        for (String flag : new String[] {"initialized", "loggedIn", "loggedOut", "resumed", "pendingLogin", "pendingSwitch"}) {
            set("com.dalterio.msdk.bridge.MsdkManager", flag, false);
        }
        set("com.dalterio.msdk.bridge.MsdkManager", "appContext", null);
        set("com.dalterio.msdk.init.SdkInitHandle", "initStarted", false);
        set("com.dalterio.sdk.SdkFacade", "instance", null);
        set("com.dalterio.module.login.LoginManager", "instance", null);
    }

    private static void set(String className, String fieldName, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }
}

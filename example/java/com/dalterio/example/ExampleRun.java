package com.dalterio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The start: runs the example game under Robolectric beside the stand-in server, as a player
 * would see it, and prints what the SDK calls back ("[game] ...", printed by {@link GameActivity})
 * and each screen that it shows ("[screen] ..."). Consent is given by clicking the privacy
 * dialog's agree button. At the login screen (the one-click login page) the player types a
 * number and logs in; the run stops at the next screen, which for a new account is the
 * real-name verification (it stays in force: the run types no identity). Not a test: its name
 * is left out of surefire's default includes, and the README's start command names it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private static final long TIMEOUT_MS = 30000;

    private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    private int toasts;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.startAndPoint().app("1001", "example-app-key");
        System.out.println("[run] stand-in server at " + server.url());
        try {
            GameActivity.loginAfterInit = true;
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            watch("onInitSuccess", () -> game.events.contains("onInitSuccess")
                    || game.events.stream().anyMatch(e -> e.startsWith("onInitFail")));
            if (!game.events.contains("onInitSuccess")) {
                throw new AssertionError("init failed: " + game.events);
            }
            watch("the login screen", () -> find(EditText.class) != null);
            EditText number = find(EditText.class);
            System.out.println("[run] the login screen shows: the one-click login page");
            System.out.println("[player] types 13800138000, ticks the agreement, taps 「本机号码一键登录」");
            number.setText("13800138000");
            find(CheckBox.class).performClick();
            tap("本机号码一键登录");
            watch("the next screen", () -> game.events.stream().anyMatch(e -> e.startsWith("onLogin"))
                    || showingDialog("IdVerifyDialog"));
            System.out.println(showingDialog("IdVerifyDialog")
                    ? "[run] the account must pass real-name verification first: the run stops here"
                    : "[run] the run stops here");
        } finally {
            System.clearProperty(StubServer.SERVER_PROPERTY);
            server.shutdown();
        }
    }

    /**
     * Runs the main looper, printing each new screen, until the condition holds. A privacy
     * dialog is agreed to as it shows.
     */
    private void watch(String what, BooleanSupplier until) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            report();
            if (until.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private void report() {
        Application app = RuntimeEnvironment.getApplication();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && seen.add(dialog)) {
                View root = dialog.getWindow().getDecorView();
                System.out.println("[screen] dialog " + dialog.getClass().getSimpleName() + title(root) + buttons(root));
                int agree = ResourceUtils.getViewId("rsdk_common_ag_agree_btn", app);
                View button = dialog.findViewById(agree);
                if (button != null && button.isShown()) {
                    System.out.println("[player] clicks 「" + ((TextView) button).getText() + "」");
                    button.performClick();
                }
            }
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("[screen] activity " + intent.getComponent().getShortClassName());
        }
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[screen] toast 「" + ShadowToast.getTextOfLatestToast() + "」");
        }
    }

    private static boolean showingDialog(String simpleName) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getClass().getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    /** The first shown view of the type in the dialogs that show, newest dialog first. */
    private static <T extends View> T find(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                View view = find(dialogs.get(i).getWindow().getDecorView(), type, null);
                if (view != null) {
                    return type.cast(view);
                }
            }
        }
        return null;
    }

    private static View find(View view, Class<? extends View> type, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text or button with this text, in the newest dialog that holds one. */
    private static void tap(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                View view = find(dialogs.get(i).getWindow().getDecorView(), TextView.class, text);
                if (view != null) {
                    view.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("nothing to tap named " + text);
    }

    /** The texts of the shown buttons in the view tree, e.g. " [拒绝 | 同意]". */
    private static String buttons(View view) {
        List<String> texts = new ArrayList<>();
        collectButtons(view, texts);
        return texts.isEmpty() ? "" : " " + texts.toString().replace(", ", " | ");
    }

    private static void collectButtons(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof Button && !(view instanceof CheckBox)) {
            texts.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first label shown in the view tree (not a button, a field or a link), as its title. */
    private static String title(View view) {
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView && !(view instanceof Button) && !(view instanceof EditText) && !view.isClickable()) {
            String text = ((TextView) view).getText().toString().trim();
            return text.isEmpty() ? "" : " 「" + text.split("\n")[0] + "」";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String title = title(group.getChildAt(i));
                if (!title.isEmpty()) {
                    return title;
                }
            }
        }
        return "";
    }
}

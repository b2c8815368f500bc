package com.belravan.unnayan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravan.unnayan.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Test helper: starts the app from its manifest's launcher and follows the screens it opens. */
public final class AppRunner {

    private static StubServer server;

    private AppRunner() {
    }

    /** Starts the stand-in server once for the test JVM, on the ports the string resources name. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(new File(System.getProperty("res.values.dir", "../../src/main/res/values")));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return server;
    }

    /** The launcher intent that the manifest declares (MAIN/LAUNCHER). */
    public static Intent launcherIntent() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
    }

    /** Starts an activity for the intent and returns it once created, started and resumed. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            ShadowLooper.idleMainLooper();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher and follows each screen that finishes at once, returning the first that stays. */
    public static Activity launch() {
        return launch(launcherIntent());
    }

    public static Activity launch(Intent intent) {
        Activity activity = start(intent);
        while (activity.isFinishing()) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                return activity;
            }
            activity = start(next);
        }
        return activity;
    }

    /** The texts of the visible TextViews (buttons and fields included) of an activity's window. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Taps a view as a user can: it is shown, has a size, lies in the window once scrolled to, and
     * shows a word or an image (itself or a view inside it).
     */
    public static void tap(View view) {
        ShadowLooper.idleMainLooper();
        String name = view.getId() == View.NO_ID || view.getId() >>> 24 == 0 ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        if (!view.isShown()) {
            throw new AssertionError(name + " is not shown");
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError(name + " has no size: " + view.getWidth() + "x" + view.getHeight());
        }
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        if (!view.getGlobalVisibleRect(new Rect())) {
            throw new AssertionError(name + " lies outside the window");
        }
        if (!showsSomething(view)) {
            throw new AssertionError(name + " shows no word or image");
        }
        view.performClick();
    }

    private static boolean showsSomething(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            for (android.graphics.drawable.Drawable d : text.getCompoundDrawables()) {
                if (d != null) {
                    return true;
                }
            }
            return text.getText().toString().trim().length() > 0;
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsSomething(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}

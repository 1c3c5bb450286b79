package com.torrenia.mobility.levmobility;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Drives the app in Robolectric as Android would: the launcher activity from the manifest with the
 * Application class, activities that the app starts, clicks and typing on views by id name, back.
 */
public class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** Starts the activity that the manifest names as the launcher. */
    public AppDriver launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new IllegalStateException("the manifest names no launcher activity");
        start(intent);
        return this;
    }

    /**
     * Registers this device on the server stand-in and makes it the owner of a new group, through
     * the app's own client, then syncs as the app does, so the group is on the device.
     * Returns the group's id.
     */
    public long registerWithGroup(String deviceName, String groupName) throws Exception {
        ChartDataLoader client = ((Lev_ThisApplication) app).syncTask;
        String tag = "AppDriver.registerWithGroup: ";
        if (client.register(deviceName, null, 0).code <= 0) throw new IllegalStateException("not registered");
        ChartDataLoader.SaveResult group;
        client.connect(tag);
        try {
            group = client.createGroup(groupName);
        } finally {
            client.disconnect(tag);
        }
        if (group == null || group.code <= 0) throw new IllegalStateException("no group made");
        client.syncNow(true);
        settle();
        return group.newId;
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** The dialog in front, if one shows. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return (d != null && d.isShowing()) ? d : null;
    }

    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no view id " + idName);
        Dialog d = dialog();
        View v = (d != null && d.getWindow() != null) ? d.getWindow().getDecorView().findViewById(id) : null;
        if (v == null) v = onScreen(activity().getWindow().getDecorView(), id);
        if (v == null) v = activity().getWindow().getDecorView().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on the screen");
        return v;
    }

    /** The view with the id, outside the pages beside the current one of a pager (they hold the same ids). */
    private static View onScreen(View v, int id) {
        if (v.getId() == id) return v;
        if (!(v instanceof ViewGroup)) return null;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View found = besidePage(g, g.getChildAt(i)) ? null : onScreen(g.getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether the child is a page of a pager beside the page it shows. */
    private static boolean besidePage(ViewGroup g, View child) {
        return g instanceof ViewPager && (child.getRight() <= g.getScrollX() || child.getLeft() >= g.getScrollX() + g.getWidth());
    }

    /** Lets animations that move with drawn frames run (the drawers slide): draws and advances the clock. */
    public AppDriver frames(long ms) {
        for (long t = 0; t < ms; t += 100) {
            View root = activity().getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return settle();
    }

    public AppDriver click(String idName) {
        find(idName).performClick();
        return settle();
    }

    public AppDriver type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        return settle();
    }

    public AppDriver back() {
        Dialog d = dialog();
        if (d != null) d.onBackPressed();
        else activity().onBackPressed();
        return settle();
    }

    /** Runs what the main looper holds, then follows activities started or finished. */
    public AppDriver settle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 10; i++) {
            Activity top = activity();
            Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                continue;
            }
            if (top != null && top.isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().start().resume();
                shadowOf(Looper.getMainLooper()).idle();
                continue;
            }
            break;
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if (!stack.isEmpty()) stack.peek().pause().stop();
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that show on the screen: the activity's, then those of a dialog in front. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        if (activity() != null) collect(activity().getWindow().getDecorView(), texts);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) collect(d.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (!besidePage(g, g.getChildAt(i))) collect(g.getChildAt(i), texts);
            }
        }
    }

    /** Saves a PNG of the screen: the activity, and a dialog in front drawn over its middle. */
    public void screenshot(File file) throws IOException {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            View dv = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

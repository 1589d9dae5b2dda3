package com.rennero.ipcam.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.freeman.ipcam.lib.control.IpCamManager;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Test helper: the stub server, waiting for the app's replies, driving and showing screens. */
public final class AppRun {

    private static StubServer server;

    private AppRun() {
    }

    /**
     * Starts the stub cloud server once per class loader and points HTTP at it (again each time: a test
     * class in another Robolectric sandbox may have pointed the JVM's proxy at its own server).
     */
    public static StubServer server() throws Exception {
        if (server == null) {
            // tests ask one account for several codes within a minute
            System.setProperty("stubserver.codeIntervalMs", "0");
            server = StubServer.start(0);
        }
        return server.useAsJvmProxy();
    }

    /** Runs the main looper until the condition holds (background HTTP replies arrive meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // the app's clock moves on with the real one (delayed posts, animations)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screens made by next(), and those of them paused under the screen they started. */
    private static final Map<Activity, ActivityController<?>> screens = new WeakHashMap<>();
    private static final Set<Activity> paused = Collections.newSetFromMap(new WeakHashMap<>());

    /** Waits until the activity starts another one, then creates and shows that one (the first pauses). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        if (screens.containsKey(from) && !paused.contains(from)) {
            screens.get(from).pause();
            paused.add(from);
        }
        ActivityController<T> screen = Robolectric.buildActivity(expected, intent).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /** A new install: no device list or P2P session left in memory from an earlier test (app data is new per test). */
    public static void freshInstall() throws Exception {
        java.lang.reflect.Field db = DatabaseHelper.class.getDeclaredField("mInstance");
        db.setAccessible(true);
        db.set(null, null);
        HostFragment.mHostDatas.clear();
        IpCamManager.getInstance().unInitAll();
        Util.isgettoken = false;
    }

    /** The child screen has finished: its result goes back to the screen that started it. */
    public static void returnTo(Activity child, Activity parent) {
        waitFor(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        if (paused.remove(parent)) {
            screens.get(parent).resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The devices tab's rows as "name: state" (the ad row as "ad"). */
    public static List<String> rows(Activity main) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = main.findViewById(R.id.rv_host);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            rows.add(row.findViewById(R.id.adContent) != null ? "ad" : ((TextView) row.findViewById(R.id.tv_dev_name)).getText()
                    + ": " + ((TextView) row.findViewById(R.id.tv_dev_state)).getText());
        }
        return rows;
    }

    /** The message of the dialog shown last (the app's dialogs put it in tv_mesg). */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView mesg = d == null ? null : d.findViewById(R.id.tv_mesg);
        return mesg == null ? null : mesg.getText().toString();
    }

    /** Clicks a button (tv_ok, tv_right, ...) of the dialog shown last. */
    public static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the app's last toast (IoCmd.showMesg shows a custom toast view). */
    public static String lastToast() {
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_mesg)).getText().toString();
    }

    /** Prints the screen's visible text and writes it as a PNG (the README's start command). */
    public static void show(Activity a, String png) throws Exception {
        View root = a.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("== " + a.getClass().getSimpleName() + " shows:" + text);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + png);
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                out.append("\n  [").append(s).append(']');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}

package com.rennero.ipcam.android;

import static org.junit.Assert.assertEquals;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Test helper: the stub server, waiting for the app's replies, driving and showing screens. */
public final class AppRun {

    private static StubServer server;

    private AppRun() {
    }

    /** Starts the stub cloud server once per class loader and points HTTP at it. */
    public static StubServer server() throws Exception {
        if (server == null) {
            // tests ask one account for several codes within a minute
            System.setProperty("stubserver.codeIntervalMs", "0");
            server = StubServer.start(0);
        }
        // no camera of the stand-in is bound to an account of an earlier test (a kept store is the user's own)
        for (int i = 1; i <= 5 && System.getProperty("stubserver.store") == null; i++) {
            server.devices.unbind("EIOT-00000" + i + "-" + "ABCDE".substring(i - 1, i).repeat(5));
        }
        server.devices.unbind("EIOT-000012-SETUP");
        // each Robolectric sandbox has its own server: point the JVM's proxy at this one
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

    /** The next screen of the app started and not yet made, passing over the system's permission screens. */
    public static Intent peekScreen(Activity from) {
        Intent started = shadowOf(from).peekNextStartedActivity();
        while (started != null && started.getComponent() == null) {
            shadowOf(from).getNextStartedActivity();
            started = shadowOf(from).peekNextStartedActivity();
        }
        return started;
    }

    /** Waits until the activity starts another one, then creates and shows that one (the first pauses). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(expected.getSimpleName(), () -> peekScreen(from) != null);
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
        clear(DatabaseHelper.class, "mInstance");
        clear(com.rennero.ipcam.android.commutil.CountdownManager.class, "instance");
        // the cameras as cameras.txt lists them (an earlier test may have renamed or rebooted one)
        clear(Class.forName("com.freeman.ipcam.lib.control.CameraList"), "cameras");
        HostFragment.mHostDatas.clear();
        // what the cameras were still to do (a new camera's later announcements) was the earlier test's
        java.lang.reflect.Field cameraThread = IpCamManager.class.getDeclaredField("executor");
        cameraThread.setAccessible(true);
        ((java.util.concurrent.ThreadPoolExecutor) cameraThread.get(IpCamManager.getInstance())).getQueue().clear();
        IpCamManager.getInstance().unInitAll();
        Util.isgettoken = false;
        Util.ak = "";
        Util.sk = "";
        Util.securitytoken = "";
        Util.valid_time = 0;
        com.rennero.ipcam.android.device.liveviewandplayback.CloudPlaybackActivity.isstart = 0;
        com.rennero.ipcam.android.device.settings.HostSetting00Activity.isstart = 0;
        com.rennero.ipcam.android.device.liveviewandplayback.TimeLinePlaybackActivity.isstart = 0;
        com.rennero.ipcam.android.device.liveviewandplayback.RealLive00Activity.active = 0;
        com.rennero.ipcam.android.device.adddevice.ApConnectSetActivity.is_start = false;
        com.rennero.ipcam.android.device.adddevice.ApConnectSetActivity.devid = null;
    }

    private static void clear(Class<?> c, String singleton) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(singleton);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The child screen has finished: its result goes back to the screen that started it. */
    public static void returnTo(Activity child, Activity parent) {
        waitFor(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        // on a phone the result and the resume come in one go, quicker than a camera answers what
        // the result sent; here they can take longer, so the camera stand-in waits for them
        withCamerasHeld(() -> {
            shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            if (paused.remove(parent)) {
                screens.get(parent).resume();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs r while the camera stand-in's thread (IpCamManager's executor) answers nothing. */
    private static void withCamerasHeld(Runnable r) {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        try {
            java.lang.reflect.Field f = IpCamManager.class.getDeclaredField("executor");
            f.setAccessible(true);
            ((ExecutorService) f.get(IpCamManager.getInstance())).execute(() -> {
                held.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                    // let the camera go on
                }
            });
            held.await(5, TimeUnit.SECONDS);
            r.run();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            release.countDown();
        }
    }

    /** A finished screen made by next() goes away (stopped and destroyed) after the one under it is back. */
    public static void destroy(Activity finished) {
        ActivityController<?> screen = screens.remove(finished);
        if (screen != null) {
            if (!paused.remove(finished)) {
                screen.pause();
            }
            screen.stop().destroy();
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

    /** Waits until the app has finished what it was doing: its pending requests answered, its screens idle. */
    public static void settle() {
        long least = System.currentTimeMillis() + 300;
        waitFor("the app to settle", () -> System.currentTimeMillis() > least
                && ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    /** A page as a WebView would load it (through the stub server, like the app's own requests). */
    public static String fetch(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The first view of this class on the screen. */
    public static <V extends View> V find(Activity a, Class<V> type) {
        return find(a.getWindow().getDecorView(), type);
    }

    private static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

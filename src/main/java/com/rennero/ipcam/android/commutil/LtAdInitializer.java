/*
 * Starts the LT ad SDK at most once at a time and holds back work until that start has finished.
 * init hands the SDK the application context. runWhenReady either runs a task at once or queues it
 * in a shared list and then calls init. Both SDK result callbacks move to the main thread, update
 * the flags under the class lock, then drain the queue and run its tasks. The flags and the queue
 * are only read or written while holding the LtAdInitializer class monitor, which static
 * synchronized init also takes.
 */
package com.rennero.ipcam.android.commutil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvazo.ltsdk.core.LTAdSdk;
import com.elvazo.ltsdk.interfaces.listener.SdkDeviceInfoListener;
import com.elvazo.ltsdk.interfaces.listener.SdkInitListener;

import java.util.ArrayList;
import java.util.List;

public final class LtAdInitializer {
    private static final String TAG = "LtAdInitializer";
    /**
     * Bound to the main looper, so the state change and the queued tasks always run on the main
     * thread, whichever thread the SDK reports from.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Tasks waiting for init to end; each result callback copies and clears it in one locked step,
     * so a task is taken from here at most once.
     */
    private static final List<Runnable> READY_CALLBACKS = new ArrayList<>();

    /**
     * True from an accepted init call until a result callback arrives, so repeated calls in
     * between return without starting the SDK twice.
     */
    private static boolean initializing;
    private static boolean initialized;

    private LtAdInitializer() {
    }

    public static synchronized void init(Context context) {
        // A null context is ignored silently, and any tasks already queued keep waiting for a
        // later call that has a context.
        if (initialized || initializing || context == null) {
            return;
        }

        initializing = true;
        Context appContext = context.getApplicationContext();
        LTAdSdk.setDebug(true);
        LTAdSdk.setPrivacyEnable(true);
        LTAdSdk.getInstance().init(
                appContext,
                LtAdConfig.APP_ID,
                "",
                new SdkDeviceInfoListener() {
                    // Each request query answers true, and getDevOAid returns null.
                    @Override
                    public boolean isUsRequestOAid() {
                        return true;
                    }

                    @Override
                    public String getDevOAid() {
                        return null;
                    }

                    @Override
                    public boolean isUsRequestImei() {
                        return true;
                    }

                    @Override
                    public boolean isUsReqeustAndroidId() {
                        return true;
                    }

                    @Override
                    public boolean isUsRequestLocation() {
                        return true;
                    }

                    @Override
                    public boolean isUsRequestInstallPackages() {
                        return true;
                    }
                },
                new SdkInitListener() {
                    @Override
                    public void onSdkInitSuccess() {
                        MAIN_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                List<Runnable> callbacks;
                                synchronized (LtAdInitializer.class) {
                                    initializing = false;
                                    initialized = true;
                                    // The copy lets the tasks run outside the lock. A task that
                                    // calls runWhenReady now sees initialized true and runs
                                    // directly, instead of being added to a list that is being
                                    // iterated.
                                    callbacks = new ArrayList<>(READY_CALLBACKS);
                                    READY_CALLBACKS.clear();
                                }
                                Log.i(TAG, "LT SDK init success");
                                for (Runnable callback : callbacks) {
                                    callback.run();
                                }
                            }
                        });
                    }

                    @Override
                    public void onSdkInitFailed(final int errCode, final String errMsg) {
                        MAIN_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                List<Runnable> callbacks;
                                synchronized (LtAdInitializer.class) {
                                    // Only initializing is reset, so initialized stays false and
                                    // the next init call starts the SDK again. Queued tasks still
                                    // run here although the SDK failed, so they must cope with an
                                    // SDK that has not started.
                                    initializing = false;
                                    callbacks = new ArrayList<>(READY_CALLBACKS);
                                    READY_CALLBACKS.clear();
                                }
                                Log.e(TAG, "LT SDK init failed: " + errCode + ", " + errMsg);
                                for (Runnable callback : callbacks) {
                                    callback.run();
                                }
                            }
                        });
                    }
                }
        );
    }

    public static void runWhenReady(Context context, Runnable runnable) {
        boolean ready;
        synchronized (LtAdInitializer.class) {
            // isInitSuccess also counts an SDK started outside this class, so a task can run at
            // once even while initialized is false.
            ready = initialized || LTAdSdk.isInitSuccess();
            if (!ready && runnable != null) {
                READY_CALLBACKS.add(runnable);
            }
        }
        if (ready && runnable != null) {
            runnable.run();
            return;
        }
        // A ready task runs on the caller's thread, while a queued one runs later on the main
        // thread. init is called outside the lock and returns early while a start is in flight. A
        // null runnable still triggers init.
        init(context);
    }
}

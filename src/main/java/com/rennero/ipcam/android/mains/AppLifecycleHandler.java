/*
 * Watches the whole process's lifecycle, dropping device connections when the app goes to the
 * background and reconnecting or restarting when it returns. ON_STOP marks the app as backgrounded
 * and posts a disconnect task 100 ms later; an ON_START inside that delay cancels it. If the task
 * did run, ON_START reconnects each host device, or clears the list and relaunches through
 * SplashScreenActivity when a device has no P2P API object, and otherwise asks HostFragment to
 * reload its device list. A ReentrantLock keeps the disconnect task and the ON_START handling from
 * running at the same time.
 */
package com.rennero.ipcam.android.mains;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.freeman.ipcam.lib.control.IpCamManager;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.mains.fragment.HostFragment;

import java.util.concurrent.locks.ReentrantLock;

public class AppLifecycleHandler implements LifecycleEventObserver {

    private boolean is_background = false;
    private final Handler handler = new Handler();
    /**
     * Set only after pauseRunnable finishes, so ON_START reconnects only devices that were really
     * disconnected.
     */
    private boolean is_finish_Runnable = false;
    private final ReentrantLock lock = new ReentrantLock();

    private final Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            lock.lock();
            try {
                // Each device is marked offline and disconnected by did; with no IpCamManager the
                // loop changes nothing, but the flag is still set.
                for (deviceBean device : HostFragment.mHostDatas) {
                    if (null != HostFragment.m_IpCamManager) {
                        device.online = 0;
                        IpCamManager.connectBreak();
                        HostFragment.m_IpCamManager.disConnect(device.did);
                    }
                }
                is_finish_Runnable = true;
            } finally {
                lock.unlock();
            }
        }
    };

    public AppLifecycleHandler() {
        // 绑定生命周期
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            Log.i("aaaa", "onStateChanged ON_START");
            lock.lock();
            // Skips the first ON_START after launch, which follows no ON_STOP.
            if (is_background) {
                is_background = false;
                boolean is_restart = false;
                handler.removeCallbacks(pauseRunnable);
                for (deviceBean device : HostFragment.mHostDatas) {
                    if (null != HostFragment.m_IpCamManager && is_finish_Runnable) {
                        if (null == HostFragment.m_IpCamManager.getP2pApi(device.did)) {
                            is_restart = true;
                            break;
                        }
                        HostFragment.m_IpCamManager.connect(device.did, device.pw);
                    }
                }
                if (is_restart) {
                    HostFragment.mHostDatas.clear();
                    MainActivity.MainActivityInstance.startActivity(new Intent(MainActivity.MainActivityInstance, SplashScreenActivity.class));
                    MainActivity.MainActivityInstance.finish();
                    is_finish_Runnable = false;
                    // Released here because this early return skips the unlock at the end of the
                    // block.
                    lock.unlock();
                    return;
                }
                if (null != HostFragment.hostFragmentInstance) {
                    HostFragment.hostFragmentInstance.getDevList();
                }
                is_finish_Runnable = false;
            }
            lock.unlock();
        } else if (event == Lifecycle.Event.ON_STOP) {
            Log.i("aaaa", "onStateChanged ON_STOP");
            is_background = true;
            handler.postDelayed(pauseRunnable, 100);
        }
    }
}

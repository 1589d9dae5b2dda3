/*
 * Runs background work queued for push messages. When CommUtil.is_need_sync_push is set, it hands
 * the token and device-list sync to QuickstartPreferences and returns false at once, because that
 * request runs on its own and the job has nothing left to finish.
 */
package com.rennero.ipcam.android.notifications.gcm;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.rennero.ipcam.android.commutil.CommUtil;

/**
 * FCM 消息里较长的后台工作由 MyFirebaseMessagingService 排成 job 交给这里做：
 * 推送令牌变过而设备映射还没同步（CommUtil.is_need_sync_push）时，把令牌和设备列表同步到推送服务器。
 * 同步请求自己在后台线程跑，回复由 QuickstartPreferences 处理，所以 job 交出请求就算完成。
 */
public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d(TAG, "job started: " + job.getTag());
        // When the flag is clear, the job ends without doing any work.
        if (CommUtil.is_need_sync_push) {
            QuickstartPreferences.getInstance().sync(getApplicationContext());
        }
        // false：没有还在进行的工作，JobService 会结束这个 job
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // 同步请求已经发出，不需要重排
        return false;
    }
}

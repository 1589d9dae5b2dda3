/*
 * Keeps cloud recording playlists for one camera in OBS object storage, across three retention
 * buckets: a 3-day one, a 7-day one and a month one. After credentials arrive, initOBS builds one
 * client per day and half-day, then lists which day folders exist in each bucket for the current
 * and previous month. It merges those listings into per-day flag arrays and queues copy jobs on
 * the shared pool that copy each half-day playlist to a PLAY-prefixed key. A timer thread repeats
 * today's copy every minute while the session is valid. getcloudlistwithyear waits until a day's
 * copy counter reaches zero, then returns cached playlists or downloads them, adds an end tag
 * where it is missing, and reports the six texts through the listener. Every per-day array is
 * indexed by day-1, and each per-day counter starts at 6, one for each bucket and half-day.
 */
package com.rennero.ipcam.android.commutil;

import android.content.Context;
import android.util.Log;

import com.rennero.ipcam.android.beans_new.ObsAmPm;
import com.rennero.ipcam.android.beans_new.ObsObjectsDto;
import com.rennero.ipcam.android.notifications.gcm.QuickstartPreferences;
import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.CopyObjectRequest;
import com.obs.services.model.CopyObjectResult;
import com.obs.services.model.GetObjectRequest;
import com.obs.services.model.HttpMethodEnum;
import com.obs.services.model.ListObjectsRequest;
import com.obs.services.model.ObjectListing;
import com.obs.services.model.ObjectMetadata;
import com.obs.services.model.ObsObject;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.PutObjectResult;
import com.obs.services.model.TemporarySignatureRequest;
import com.obs.services.model.TemporarySignatureResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance serves one device: dev_uid is stored only on the first initOBSRequestwithdid call,
 * and every key and cache name built below contains it together with Util.user_id.
 */
public class HuaweiObsUtil {

    /**
     * Bucket names. initOBSRequestwithdid and the archive and download paths match them with
     * contains() against bucketname. The listing merges compare them with equals() to pick each
     * bucket's day window.
     */
    public final static String BUCKET_THREE_DAY = "seebox-china-3day-bucket";
    public final static String BUCKET_SEVEN_DAY = "seebox-china-seven-bucket";
    public final static String BUCKET_MONTH_DAY = "seebox-china-month-bucket";


    /**
     * Every ObsClient built in initOBS connects to this one regional endpoint.
     */
    private String endPoint = "https://obs.cn-south-1.myhuaweicloud.com";
    private static ObsClient obsClient =null;
    private String ak = null;
    private String sk = null;
    private String bucketname = null;
    private String securitytoken = null;
    /**
     * Lifetime of URLs from signedUrl, in seconds: 12 * 3600 = 43200, which is twelve hours.
     */
    private static long expireSeconds = 12 * 3600;//单位为秒
    private boolean isrefresh =false ;
    /**
     * Set by the first initOBSRequestwithdid. After that, credential calls only refresh the
     * existing clients, and initClass returns right after updating the date fields.
     */
    private boolean isinitOBSAKSK =false;
    private boolean isgetcurdayok =false;
    /**
     * True once all three current-month bucket listings have been merged into monthrecordflag. The
     * three-argument getCloudMonthFlag does nothing while it is true, and the public getters
     * return monthrecordflag only when it is true.
     */
    private boolean isgetmonthflag = false;
    /**
     * Previous-month counterpart of isgetmonthflag; set in prelistObjectsByPrefix when its
     * countdown reaches zero, and cleared when a previous-month listing returns a status other
     * than 200.
     */
    private boolean preisgetmonthflag = false;


    /**
     * Countdowns of bucket listings still to merge, for the current and the previous month.
     * getCloudMonthFlag sets both to 3, one per bucket, and each merge method runs its archive
     * pass when its countdown hits 0.
     */
    private int getmonthflagtime=0;
    private int pregetmonthflagtime=0;

    /**
     * Each flag array has 32 bytes indexed by day-1, where 1 means that day has a folder inside
     * the bucket's window. The month-wide arrays are the OR of the three bucket arrays for the
     * same month.
     */
    private byte[] monthrecordflag;//当前月录像表
    private byte[] predaybucketmonthrecordflag;//三天前一个月录像表
    private byte[] preweekbucketmonthrecordflag;//七天前一个月录像表
    private byte[] premonthbucketmonthrecordflag;//一个月前一个月录像表
    private byte[] premonthrecordflag;//前一个月录像表
    private byte[] daybucketmonthrecordflag;//三天桶当前月录像表
    private byte[] weekbucketmonthrecordflag;//七天桶当前月录像表
    private byte[] monthbucketmonthrecordflag;//一个月桶当前月录像表
    /**
     * Set by initClass when the calendar day changed since its last call. The next credential
     * refresh clears it and lists the month flags again.
     */
    private boolean is_need_refresh_month_flag =false;

    private String dev_uid;
    /**
     * Static, so it is shared by all instances. The timer loop keeps running only while it is
     * non-null.
     */
    private static Context mcontext=null;
    /**
     * Typed as CloudStorageClient.HuaweiObsListener, not the nested interface below.
     * refreshcloudlist calls it once all six slots of a day are done.
     */
    public CloudStorageClient.HuaweiObsListener huaweiObsListener=null;


    /**
     * Latest playlist text for each slot: bucket (day, week, month) and half (morning, afternoon).
     * The download methods fill them and refreshcloudlist passes them to the listener.
     * getcloudlistwithyear resets them to empty before each request.
     */
    private String daymorningstr="";
    private String dayafterstr="";
    private String weekmorningstr="";
    private String weekafterstr="";
    private String monthmorningstr="";
    private String monthafterstr="";


    /**
     * cur* hold today's date, set by initClass. search* hold the day being viewed, set by
     * getcloudlistwithyear. When the two months differ, the previous-month counters and keys are
     * used instead.
     */
    private int curday =0;
    private int curmonth =0;
    private int curyear =0;
    private int searchday=0;
    private int searchmonth=0;
    private int searchyear=0;

    /**
     * The month before the month passed to getCloudMonthFlag. The previous-month listing and
     * archive passes build their keys from it.
     */
    private int presearchmonth=0;
    private int presearchyear=0;

    /**
     * Per-day countdowns with 32 slots, so day 31 fits at index 30. get* count downloads still
     * open in getcloudlistwithyear, and archive* count copy jobs still open. Each starts at 6 (3
     * buckets x 2 halves); a skipped bucket subtracts 2, a half handled without a call subtracts
     * 1, and a finished job subtracts 1.
     */
    private int[] getlistokformonth = new int[32];
    private int[] pregetlistokformonth = new int[32];
    private int[] archivelistokformonth = new int[32];
    private int[] prearchivelistokformonth = new int[32];
    /**
     * Number of days in the previous month, set by the four-argument getCloudMonthFlag.
     * prearchivecloudreordlistwithday uses it to measure a day's distance from today across the
     * month boundary.
     */
    private int premonthdays=0;

    /**
     * Callback shape. The first method gets the six playlist texts in the fixed order 3-day am/pm,
     * 7-day am/pm, month am/pm, then a flag and the day. The second takes a month flag array.
     */
    public   interface HuaweiObsListener {
        void refreshcloudrecordlistwithdaymorningarr(String daymorningStr,String dayafterStr,String weekmorningStr,String weekafterStr,String monthmorningStr,String monthafterStr,boolean flag, int day);
        void refreshcloudrecordMonthFlag(byte[] monthFlag);
    }

    /**
     * monthflagclient lists the current month and signs URLs. premonthflagclient lists the
     * previous month. Both are built in initOBS and refreshed with the per-day clients.
     */
    private ObsClient monthflagclient=null;
    private ObsClient premonthflagclient=null;
    /**
     * Each list holds 31 clients, one per day index. obsclientarr serves the 00 half and
     * obsclientarrafter the 12 half. They are filled only in initOBS, so get(day-1) fails before
     * credentials have arrived.
     */
    private ArrayList<ObsClient> obsclientarr=new ArrayList<>();
    private ArrayList<ObsClient> obsclientarrafter=new ArrayList<>();

    /**
     * Lists every page under prefix, following NextMarker while the listing is truncated. The last
     * .m3u8 key found goes to setM3u8. Each .ts key whose name is a flag digit plus hhmmss adds a
     * seconds-since-midnight value to objs0 or objs1, chosen by the digit. A null obsAmPm returns
     * before any request.
     */
    private static void listObjs(ObsClient obsClient, String bucketName, String prefix, ObsAmPm obsAmPm)
    {
        if(obsAmPm==null)
            return;
        ListObjectsRequest request = new ListObjectsRequest(bucketName);
        request.setDelimiter("/");
        request.setPrefix(prefix);
        ObsObjectsDto objs0 = new ObsObjectsDto();
        objs0.setFlg(0);
        ObsObjectsDto objs1 = new ObsObjectsDto();
        objs1.setFlg(1);
        obsAmPm.setObjs_0(objs0);
        obsAmPm.setObjs_1(objs1);
        ObjectListing result;
        do {
            result = obsClient.listObjects(request);
            for(ObsObject obsObject : result.getObjects()) {
                String key = obsObject.getObjectKey();
                if(key.contains(".m3u8")) {
                    obsAmPm.setM3u8(key);
                    continue;
                }
                if(!key.contains(".ts"))
                    continue;
                //文件名：首位为0或1，后跟hhmmss
                String filename = key.substring(key.lastIndexOf("/") + 1, key.length() - 3);
                if(filename.charAt(0)=='0') {
                    filename = filename.substring(1);
                    // A name whose remainder is not exactly six characters is skipped. A
                    // non-numeric remainder makes parseInt throw out of the whole listing.
                    if(filename.length()==6) {
                        String hh = filename.substring(0, 2);
                        String mm = filename.substring(2, 4);
                        String ss = filename.substring(4, 6);
                        int sec = Integer.parseInt(hh)*60*60 + Integer.parseInt(mm)*60 + Integer.parseInt(ss);
                        objs0.add(sec);
                    }
                    continue;
                }
                if(filename.charAt(0)=='1') {
                    filename = filename.substring(1);
                    if(filename.length()==6) {
                        String hh = filename.substring(0, 2);
                        String mm = filename.substring(2, 4);
                        String ss = filename.substring(4, 6);
                        int sec = Integer.parseInt(hh)*60*60 + Integer.parseInt(mm)*60 + Integer.parseInt(ss);
                        objs1.add(sec);
                    }
                }
            }
            // The next page starts after the last key returned. The loop ends when the service
            // reports the listing is not truncated.
            request.setMarker(result.getNextMarker());
        } while(result.isTruncated());
    }

    /**
     * Each call refreshes today's date. Only calls made before credentials are set go on to reset
     * the search date to today, store the context, start the minute timer thread and create the
     * cached pool.
     */
    public void initClass(Context context)
    {
        // curday is non-zero only after an earlier call, so a first call never sets the flag. A
        // later call on a new calendar day marks the month flags for reloading at the next
        // credential refresh.
        if(curday!=0 && (curday!= DateUtils.getDay(DateUtils.getCurrentDay()))) {
            is_need_refresh_month_flag = true;
        }
        curday = DateUtils.getDay(DateUtils.getCurrentDay());
        Log.i("HuaweiObsUtil", "initobs curday:" + curday);
        curmonth = DateUtils.getMonth(DateUtils.getCurrentDay());
        curyear = DateUtils.getYear(DateUtils.getCurrentDay());
        if(isinitOBSAKSK)
        {
            return;
        }
        searchday = curday;
        searchmonth =  curmonth;
        searchyear = curyear;
        mcontext = context;
        new Thread(refreshTimerMethod).start();
        pool =  Executors.newCachedThreadPool();
    }

    /**
     * Stores the callback that refreshcloudlist uses. It is read from whichever thread finishes a
     * day's last download.
     */
    public void setHuaweiObsListener( CloudStorageClient.HuaweiObsListener listener) {
         huaweiObsListener = listener;
    }

    /**
     * 每分钟归档一次当天的录像表
     */
    public   Runnable refreshTimerMethod = new Runnable() {
        // Loops once a minute until mcontext or this runnable's field is null. It skips rounds
        // until credentials and a bucket name are set. While Util.valid_time (epoch seconds) has
        // not passed and the date still equals curday, it queues a copy of today's current
        // half-day for each matching bucket. Otherwise it asks QuickstartPreferences to refresh
        // auth.
        public void run() {
            Log.i("HuaweiObsUtil", "refreshTimerMethod start");

            while (mcontext!=null &&refreshTimerMethod!=null){
                try {
                    Thread.sleep(1000*60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked again after the sleep, so that clearing mcontext during the wait ends
                // the thread without another archive round.
                if(mcontext ==null || refreshTimerMethod==null)
                {
                    Log.i("HuaweiObsUtil", "refreshTimerMethod 退出");
                    break;
                }

                if(ak ==null || sk==null ||  securitytoken==null || bucketname==null)
                {
                    Log.i("HuaweiObsUtil", "refreshTimerMethod error :not initobs--did"+dev_uid);
                    continue;

                }

                Log.i("HuaweiObsUtil", "refreshTimerMethod start archive:"+dev_uid);

                // Both conditions must hold. After midnight curday still holds yesterday until
                // initClass runs again, so rounds take the else branch and only ask for auth
                // refresh.
                if(System.currentTimeMillis() / 1000 <= Util.valid_time  &&  (curday==DateUtils.getDay(DateUtils.getCurrentDay())))
                {
                    // Selects the half to copy: before 12 o'clock the 00 playlist, otherwise the
                    // 12 playlist. Only one half of today is copied per round.
                    final int hour  = DateUtils.getCurrentHour();
                    // While this is true, today's copies mark today in monthrecordflag. The copy
                    // task that brings today's counter to 0 clears it.
                    isrefresh =   true;
                    if(curday!= DateUtils.getDay(DateUtils.getCurrentDay())) {
                        curyear = DateUtils.getYear(DateUtils.getCurrentDay());
                        curmonth = DateUtils.getMonth(DateUtils.getCurrentDay());
                        curday = DateUtils.getDay(DateUtils.getCurrentDay());
                    }

                    // The lock is the same monitor that decarchivelist uses. Tasks queued in this
                    // block cannot lower the counter until every adjustment here is made, so the
                    // count stays consistent.
                    synchronized (HuaweiObsUtil.this) {
                    //重置当天待归档计数
                    archivelistokformonth[curday-1]=6;
                    //归档3天,07天，当月
                    if(bucketname.contains(BUCKET_THREE_DAY)) {
                        if (hour < 12) {
                            archivecloudreordlistwithday(curday, 0,BUCKET_THREE_DAY);
                        } else {
                            archivecloudreordlistwithday(curday, 12, BUCKET_THREE_DAY);
                        }
                        archivelistokformonth[curday-1]--;
                    }
                    else
                        archivelistokformonth[curday-1]-=2;
                    if(bucketname.contains(BUCKET_SEVEN_DAY)) {
                        if (hour < 12) {
                            archivecloudreordlistwithday(curday, 0,BUCKET_SEVEN_DAY);
                        } else {
                            archivecloudreordlistwithday(curday, 12,BUCKET_SEVEN_DAY);
                        }
                        archivelistokformonth[curday-1]--;
                    }
                    else
                        archivelistokformonth[curday-1]-=2;
                    if(bucketname.contains(BUCKET_MONTH_DAY)) {
                        if (hour < 12) {
                            archivecloudreordlistwithday(curday, 0,BUCKET_MONTH_DAY);
                        } else {
                            archivecloudreordlistwithday(curday, 12,BUCKET_MONTH_DAY);
                        }
                        archivelistokformonth[curday-1]--;
                    }
                    else
                        archivelistokformonth[curday-1]-=2;
                    }

                }
                else
                {
                    Log.i("HuaweiObsUtil", "refreshTimerMethod wait refresh valid_time");
                    QuickstartPreferences.getInstance().refreshauth();

                }

            }

        }
    };

    /**
     * Normalizes the bucket name: the month name wins, then the 7-day name, and anything else is
     * kept as given. It then stores the temporary credentials. After the first call it only pushes
     * the new credentials into every client and, if the day changed, reloads the month flags. The
     * first call stores the device id and builds the clients.
     */
    public void initOBSRequestwithdid(String did,String name,String ak, String sk, String securitytoken)
    {

        if(name.contains(BUCKET_MONTH_DAY))
        {
            bucketname = BUCKET_MONTH_DAY;
        }
        else if(name.contains(BUCKET_SEVEN_DAY))
        {
            bucketname = BUCKET_SEVEN_DAY;
        }
        else
        {
            bucketname = name;
        }
        this.ak = ak;
        this.sk = sk;
        this.securitytoken =  securitytoken;
        if(isinitOBSAKSK)
        {
            Log.i("HuaweiObsUtil", "refresh ak,sk,securitytoken");
            // Both listing clients and all 62 per-day clients get the new key, secret and security
            // token. Without this, queued copies and downloads would keep signing with the expired
            // token.
            monthflagclient.refresh(this.ak,this.sk,this.securitytoken);
            premonthflagclient.refresh(this.ak,this.sk,this.securitytoken);
            for(int i=0;i<31;i++) {
                ObsClient obsct = obsclientarr.get(i);
                if (obsct != null) {
                obsct.refresh(this.ak,this.sk,this.securitytoken);
                }
                ObsClient obsctaf = obsclientarrafter.get(i);
                if (obsctaf != null) {
                    obsctaf.refresh(this.ak,this.sk,this.securitytoken);
                }
            }
            // isgetmonthflag must be cleared first, because the three-argument getCloudMonthFlag
            // does nothing while it is true.
            if(is_need_refresh_month_flag) {
                is_need_refresh_month_flag = false;
                isgetmonthflag =false;
                getCloudMonthFlag(dev_uid,curyear, curmonth);
            }
            return;
        }
        // Reached only on the first call; later calls return above, so the device id passed then
        // is not stored.
        dev_uid = did;
        isinitOBSAKSK =  true;
        initOBS(ak,sk,securitytoken);//ak，sk，token

    }
    /**
     * Builds two listing clients and 31 pairs of per-day clients, all using temporary-token
     * credentials. It then starts the month flag listing, which uses pool, so initClass must have
     * run first.
     */
    private void initOBS(String ak, String sk, String securitytoken)
    {
        Log.i("HuaweiObsUtil", "initOBS start");

            // 动态令牌方式访问OBS
        monthflagclient = new ObsClient(ak, sk, securitytoken,endPoint);
        premonthflagclient = new ObsClient(ak, sk, securitytoken,endPoint);
        for(int i=0;i<31;i++) {
            ObsClient obsct = new ObsClient(ak, sk, securitytoken, endPoint);
            obsclientarr.add(obsct);
            ObsClient obsctar = new ObsClient(ak, sk, securitytoken, endPoint);
            obsclientarrafter.add(obsctar);
        }
            getCloudMonthFlag(dev_uid,curyear, curmonth);

    }

    /**
     * Formats a flag array for log lines only. Each byte is written as hex without zero padding,
     * so a 32-byte 0/1 array becomes 32 characters such as "0011...". Null or empty input returns
     * null.
     */
    private String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Runs after the current-month flags are merged. It walks from today back to day 1 and, for
     * each flagged day, either queues an archive or collects cache keys to delete. If no day of
     * the month is flagged, it returns at once.
     */
    private void arvchivecloudreordlist()
    {

        Log.i("HuaweiObsUtil", "arvchivecloudreordlist start");
        boolean isexistmonthrecord = false;
        for(byte bt : monthrecordflag)
            if(bt == 1)
            {
                isexistmonthrecord = true;
                break;
            }
        if(!isexistmonthrecord)
            return;
        final int hour  = DateUtils.getCurrentHour();
        ArrayList<String> cachearr =  new ArrayList<>();
        // Counts down from curday, so days after today are never archived. The cache keys use
        // searchyear and searchmonth, which initClass sets to the current month.
        for(int i = curday; i>0; i--)
        {
            try {
                //上 下午都没有缓存，且monthrecordflag=1
                String daymorningstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_00", "03", Util.user_id, dev_uid, searchyear, searchmonth, i));
                String dayafterstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_12", "03", Util.user_id, dev_uid, searchyear, searchmonth, i));
                String weekmorningstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_00", "07", Util.user_id, dev_uid, searchyear, searchmonth, i));
                String weekafterstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_12", "07", Util.user_id, dev_uid, searchyear, searchmonth, i));
                String monthmorningstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_00", "30", Util.user_id, dev_uid, searchyear, searchmonth, i));
                String monthafterstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_12", "30", Util.user_id, dev_uid, searchyear, searchmonth, i));
                // && binds tighter than ||, so this reads as (no copies open, day flagged and all
                // six caches empty) OR (no copies open, the day is today, flagged, and
                // isgetcurdayok false). A day with copies still open is never queued twice.
                if(archivelistokformonth[i-1]==0 && (monthrecordflag[i-1]==1)&&(daymorningstr.isEmpty() && dayafterstr.isEmpty() && weekmorningstr.isEmpty() && weekafterstr.isEmpty() && monthmorningstr.isEmpty() && monthafterstr.isEmpty()) || (archivelistokformonth[i-1]==0)&&(i==curday &&(monthrecordflag[i-1]==1) && !isgetcurdayok))	{
                    archivecloudreordlistwithday(i,hour);
                    Log.i("HuaweiObsUtil","dev:"+dev_uid+"--archivecloudreordlistwithday:"+i);

                }
                else if(Util.isfromlogin&&(monthrecordflag[i-1]==1))
                {
                    if(!daymorningstr.isEmpty())
                    {
                        cachearr.add(String.format("%s_%s_%s_%d_%02d_%02d_00", "03", Util.user_id,dev_uid,searchyear,searchmonth, i));
                    }
                    if(!dayafterstr.isEmpty())
                    {
                        cachearr.add(String.format("%s_%s_%s_%d_%02d_%02d_12","03", Util.user_id,dev_uid,searchyear,searchmonth, i));
                    }
                    if(!weekmorningstr.isEmpty())
                    {
                        cachearr.add(String.format("%s_%s_%s_%d_%02d_%02d_00", "07", Util.user_id,dev_uid,searchyear,searchmonth, i));
                    }
                    if(!weekafterstr.isEmpty())
                    {
                        cachearr.add(String.format("%s_%s_%s_%d_%02d_%02d_12","07", Util.user_id,dev_uid,searchyear,searchmonth, i));
                    }
                    if(!monthmorningstr.isEmpty())
                    {
                        cachearr.add(String.format("%s_%s_%s_%d_%02d_%02d_00", "30", Util.user_id,dev_uid,searchyear,searchmonth, i));
                    }
                    if(!monthafterstr.isEmpty())
                    {
                        cachearr.add(String.format("%s_%s_%s_%d_%02d_%02d_12","30", Util.user_id,dev_uid,searchyear,searchmonth, i));
                    }
                }

            } catch (Exception e) {
            }

        }
        // Deletion goes through CommUtil once, after all days are checked, and only when at least
        // one cached key was found.
        if(!cachearr.isEmpty()) {
            Log.i("HuaweiObsUtil", "deleteallcloudcacheForString start");
            CommUtil.deleteallcloudcacheForString(mcontext, cachearr);
            Log.i("HuaweiObsUtil", "deleteallcloudcacheForString end");
        }

    }

    /**
     * Sets the day's copy counter to 6, then decides for each bucket which halves to copy. Past
     * days in the window get both halves. Today before noon gets only the morning. Today in the
     * afternoon gets the afternoon, plus the morning only if it is not cached. Example: curday 10,
     * day 6, 3-day bucket: 10-6 = 4 < 5, so two copies are queued and the other buckets take 2
     * each, leaving 2.
     */
    private void archivecloudreordlistwithday(int day,int hour)
    {
        archivelistokformonth[day-1]=6;
        if(bucketname.contains(BUCKET_THREE_DAY)) {
            // Window for the 3-day bucket: differences 0 to 4 copy; older days subtract both
            // halves without any request.
            if (curday-day<5)
            {
                if (curday != day) {
                    this.archivecloudreordlistwithday(day, 0, BUCKET_THREE_DAY);
                    this.archivecloudreordlistwithday(day, 12, BUCKET_THREE_DAY);
                } else if (hour < 12) {
                    this.archivecloudreordlistwithday(day, 0, BUCKET_THREE_DAY);
                    archivelistokformonth[day - 1]--;
                } else {
                    //上午没有缓存时才归档上午
                    String daymorningstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_00", "03", Util.user_id, dev_uid, searchyear, searchmonth,day));
                    // An empty cached morning means it was never read after archiving, so it is
                    // copied again. A cached morning only subtracts its one count.
                    if(daymorningstr.length()==0)
                        this.archivecloudreordlistwithday(day, 0, BUCKET_THREE_DAY);
                    else
                        archivelistokformonth[day - 1]--;
                    this.archivecloudreordlistwithday(day, 12, BUCKET_THREE_DAY);
                }
            }
            else
                archivelistokformonth[day - 1]-=2;
        }
        else
            archivelistokformonth[day - 1]-=2;
        if(bucketname.contains(BUCKET_SEVEN_DAY)) {



            // The 7-day bucket copies days whose distance from today is 0 to 8.
            if (curday-day<9)
            {
                if(curday!=day)
                {
                    this.archivecloudreordlistwithday(day, 0,BUCKET_SEVEN_DAY);
                    this.archivecloudreordlistwithday(day, 12,BUCKET_SEVEN_DAY);
                }
                else if (hour < 12) {
                    this.archivecloudreordlistwithday(day, 0,BUCKET_SEVEN_DAY);
                    archivelistokformonth[day - 1]--;
                } else {
                    String weekmorningstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_00", "07", Util.user_id, dev_uid, searchyear, searchmonth,day));
                    if(weekmorningstr.length()==0)
                        this.archivecloudreordlistwithday(day, 0,BUCKET_SEVEN_DAY);
                    else
                        archivelistokformonth[day - 1]--;
                    this.archivecloudreordlistwithday(day, 12,BUCKET_SEVEN_DAY);
                }

            }
            else
                archivelistokformonth[day - 1]-=2;
        }
        else
            archivelistokformonth[day - 1]-=2;
        // The month bucket has no distance check: every day passed in is copied, still following
        // the same today-and-half rules.
        if(bucketname.contains(BUCKET_MONTH_DAY)) {
            if (curday!=day)
            {
                this.archivecloudreordlistwithday(day, 0,BUCKET_MONTH_DAY);
                this.archivecloudreordlistwithday(day, 12,BUCKET_MONTH_DAY);
            }
            else if (hour < 12) {
                this.archivecloudreordlistwithday(day, 0,BUCKET_MONTH_DAY);
                archivelistokformonth[day - 1]--;
            } else {
                String monthmorningstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_00", "30", Util.user_id, dev_uid, searchyear, searchmonth,day));
                if(monthmorningstr.length()==0)
                    this.archivecloudreordlistwithday(day, 0,BUCKET_MONTH_DAY);
                else
                    archivelistokformonth[day - 1]--;
                this.archivecloudreordlistwithday(day, 12,BUCKET_MONTH_DAY);
            }
        }
        else
            archivelistokformonth[day - 1]-=2;

    }
    /**
     * Queues one copy job on the pool, skipping it if the pool has terminated. The job copies the
     * half-day playlist within the same bucket to its PLAY key with the HLS content type. On a
     * non-200 status, a 200 or an ObsException, it lowers the day's copy counter once. It always
     * uses curyear and curmonth, so it only handles the current month.
     */
    private void archivecloudreordlistwithday(final int day,final  int hour,final String name)
    {
        Log.i("HuaweiObsUtil","archivecloudreordlistwithday:"+day+"hour:"+hour+"name:"+name);
        if(pool.isTerminated())
            return;
        pool.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {

                // Example: day 5, hour 12 copies "<dev>/<user>/<yyyyMM>/05/12/120000.m3u8" to
                // ".../05/12/PLAY120000.m3u8". Downloads later read the PLAY key.
                String dstObjectKey = String.format("%s/%s/%d%02d/%02d/%02d/PLAY%02d0000.m3u8",dev_uid,Util.user_id,curyear,curmonth,day,hour,hour);
                String sourceobjkey =  String.format("%s/%s/%d%02d/%02d/%02d/%02d0000.m3u8",dev_uid,Util.user_id,curyear,curmonth,day,hour,hour);
                ObsClient currentClient ;
                Log.i("HuaweiObsUtil","archivecloudreordlistwithday:"+day+"hour:"+hour+"name:"+name+ "\nsourceobjkey:"+sourceobjkey);
                // Client by half and day, so each day-half uses its own client. hour is only ever
                // 0 or 12 here.
                if(hour==0) {
                    currentClient = obsclientarr.get(day - 1);
                }
                else {
                    currentClient = obsclientarrafter.get(day - 1);
                }
                CopyObjectRequest request = new CopyObjectRequest(name, sourceobjkey, name, dstObjectKey);
                ObjectMetadata newObjectMetadata = new ObjectMetadata();
                newObjectMetadata.setContentType("application/vnd.apple.mpegurl");
                request.setNewObjectMetadata(newObjectMetadata);
                try {
                    CopyObjectResult response = currentClient.copyObject(request);
                    if(response.getStatusCode()!=200)
                    {
                        decarchivelist(day);
                        Log.i("HuaweiObsUtil","dev:"+dev_uid+"--archivecloudreordlistwithday error:"+day+"time:"+archivelistokformonth[day-1]);
                    }
                    else
                    {
                        decarchivelist(day);
                        // Only copies of today made while the timer round is active (isrefresh)
                        // mark the month flag. A null monthrecordflag, before the first merge, is
                        // left alone.
                        if(day==curday && isrefresh && monthrecordflag!=null)
                            //设置录像月的日录像历史记录
                            monthrecordflag[day-1] = 1;
                        Log.i("HuaweiObsUtil","dev:"+dev_uid+"--archivecloudreordlistwithday resp:"+day+"time:"+archivelistokformonth[day-1]+"-"+name);
                    }

                } catch (ObsException e) {
                    decarchivelist(day);
                    // A 403 status makes it reload credentials from Util. Because init has already
                    // run, initOBSRequestwithdid only refreshes all clients. The failed copy is
                    // not retried here; the next timer round copies today again.
                    if(e.getResponseCode() == 403)
                    {
                        Log.i("HuaweiObsUtil", "archivecloudreordlistwithday error403,refresh ak,sk,securitytoken");
                        initOBSRequestwithdid(dev_uid,bucketname,Util.ak,Util.sk,Util.securitytoken);
                    }

                    Log.i("HuaweiObsUtil","archivecloudreordlistwithday error2:"+e+"--day"+day+"--did:"+dev_uid);
                }

                // Today's refresh run ends when its last copy completes.
                if(isrefresh &&(day==curday))
                {
                    if (archivelistokformonth[day-1]==0 ) {
                        isrefresh = false;
                    }
                    Log.i("HuaweiObsUtil", "refreshTimerMethod monthrecordflag:"+bytesToHexString(monthrecordflag));
                }
                return 0;
            }
        });
    }

    /**
     * Previous-month version of arvchivecloudreordlist, covering days lastday..days in ascending
     * order. Its keys use presearchyear and presearchmonth. It has no today branch, and it returns
     * at once when no day of that month is flagged.
     */
    private void prearvchivecloudreordlist(int days,int lastday)
    {

        boolean isexistmonthrecord = false;
        for(byte bt : premonthrecordflag)
        {
            if(bt == 1)
            {
                isexistmonthrecord = true;
                break;
            }
        }
        if(!isexistmonthrecord)
            return;
        ArrayList<String> cachearr =  new ArrayList<>();
        for(int i = lastday; i<=days; i++)
        {
            //上 下午都没有缓存，且monthrecordflag=1
            String daymorningstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_00", "03", Util.user_id, dev_uid, presearchyear, presearchmonth, i));
            String dayafterstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_12", "03", Util.user_id, dev_uid, presearchyear, presearchmonth, i));
            String weekmorningstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_00", "07", Util.user_id, dev_uid, presearchyear, presearchmonth, i));
            String weekafterstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_12", "07", Util.user_id, dev_uid, presearchyear, presearchmonth, i));
            String monthmorningstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_00", "30", Util.user_id, dev_uid, presearchyear, presearchmonth, i));
            String monthafterstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_12", "30", Util.user_id, dev_uid,presearchyear,presearchmonth, i));
            // A day is queued only when no copy is open, the day is flagged and all six cached
            // playlists are empty. Otherwise, after login, its cached keys are gathered for
            // deletion.
            if(prearchivelistokformonth[i-1]==0&&(premonthrecordflag[i-1]==1)&&(daymorningstr.length()==0 && dayafterstr.length()==0 && weekmorningstr.length()==0 && weekafterstr.length()==0 && monthmorningstr.length()==0 && monthafterstr.length()==0) )	{
                prearchivecloudreordlistwithday(i);
            }
            else if(Util.isfromlogin&&(premonthrecordflag[i-1]==1))
            {
                if(daymorningstr.length()>0)
                {
                    cachearr.add(String.format("%s_%s_%s_%d_%02d_%02d_00", "03", Util.user_id, dev_uid,presearchyear,presearchmonth, i));
                }
                if(dayafterstr.length()>0)
                {
                    cachearr.add(String.format("%s_%s_%s_%d_%02d_%02d_12","03", Util.user_id,dev_uid,presearchyear,presearchmonth, i));
                }
                if(weekmorningstr.length()>0)
                {
                    cachearr.add(String.format("%s_%s_%s_%d_%02d_%02d_00", "07", Util.user_id, dev_uid, presearchyear, presearchmonth, i));
                }
                if(weekafterstr.length()>0)
                {
                    cachearr.add(String.format("%s_%s_%s_%d_%02d_%02d_12","07", Util.user_id, dev_uid, presearchyear, presearchmonth, i));
                }
                if(monthmorningstr.length()>0)
                {
                    cachearr.add(String.format("%s_%s_%s_%d_%02d_%02d_00", "30", Util.user_id,dev_uid,presearchyear,presearchmonth, i));
                }
                if(monthafterstr.length()>0)
                {
                    cachearr.add(String.format("%s_%s_%s_%d_%02d_%02d_12","30", Util.user_id,dev_uid,presearchyear,presearchmonth, i));
                }

            }
        }
        // Previous-month keys go through CommUtil's predelete method rather than the one used for
        // the current month.
        if(cachearr.size()>0) {
            Log.i("HuaweiObsUtil", "predeleteallcloudcacheForString start");
            CommUtil.predeleteallcloudcacheForString(mcontext, cachearr);
            Log.i("HuaweiObsUtil", "predeleteallcloudcacheForString end");
        }

    }

    /**
     * Previous-month archive with windows measured across the month end: distance = curday +
     * premonthdays - day. Example: curday 2, 30-day previous month, day 29: 2 + 30 - 29 = 3, so
     * the 3-day bucket (< 4) and the 7-day bucket (< 8) each copy both halves. The month bucket
     * always copies both.
     */
    private void prearchivecloudreordlistwithday(int day)
    {
        prearchivelistokformonth[day-1]=6;
        if(bucketname.contains(BUCKET_THREE_DAY)) {
            if ((curday+premonthdays-day) < 4)//0,1,2,3
            {
                this.prearchivecloudreordlistwithday(day, 0, BUCKET_THREE_DAY);
                this.prearchivecloudreordlistwithday(day, 12, BUCKET_THREE_DAY);
            } else
                prearchivelistokformonth[day - 1] -= 2;
        }else
            prearchivelistokformonth[day - 1] -= 2;

        if(bucketname.contains(BUCKET_SEVEN_DAY)) {
            if ((curday+premonthdays-day) < 8)//0,1,2,3,4,5,6,7
            {
                this.prearchivecloudreordlistwithday(day, 0,BUCKET_SEVEN_DAY);
                this.prearchivecloudreordlistwithday(day, 12,BUCKET_SEVEN_DAY);
            } else
                prearchivelistokformonth[day - 1] -= 2;
        }else
            prearchivelistokformonth[day - 1] -= 2;

        if(bucketname.contains(BUCKET_MONTH_DAY)) {
            this.prearchivecloudreordlistwithday(day, 0,BUCKET_MONTH_DAY);
            this.prearchivecloudreordlistwithday(day, 12,BUCKET_MONTH_DAY);
        }else
            prearchivelistokformonth[day - 1] -= 2;



    }
    /**
     * Same copy job as the current-month version, but keys use presearchyear and presearchmonth.
     * Any exception is caught, and every outcome lowers the previous-month counter once. The
     * bucketname parameter shadows the field, so the copy stays in the bucket passed in.
     */
    private void prearchivecloudreordlistwithday(final int day,final  int hour,final String bucketname)
    {
        if(pool.isTerminated())
            return;
        pool.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {


                String dstObjectKey = String.format("%s/%s/%d%02d/%02d/%02d/PLAY%02d0000.m3u8",dev_uid,Util.user_id,presearchyear,presearchmonth,day,hour,hour);
                ObsClient currentClient ;
                if(hour==0)
                {
                    currentClient = obsclientarr.get(day-1);
                }
                else
                {
                    currentClient = obsclientarrafter.get(day-1);
                }
                CopyObjectRequest  request = new CopyObjectRequest(bucketname,String.format("%s/%s/%d%02d/%02d/%02d/%02d0000.m3u8",dev_uid,Util.user_id,presearchyear,presearchmonth,day,hour,hour), bucketname, dstObjectKey);
                ObjectMetadata newObjectMetadata = new ObjectMetadata();
                newObjectMetadata.setContentType("application/vnd.apple.mpegurl");
                request.setNewObjectMetadata(newObjectMetadata);
                try {

                    CopyObjectResult response = currentClient.copyObject(request);
                        if(response.getStatusCode()!=200)
                        {
                            decprearchivelist(day);
                            Log.i("HuaweiObsUtil","devid:"+dev_uid+"--prearchivecloudreordlistwithday error:"+day);
                        }
                        else
                        {
                            Log.i("HuaweiObsUtil","devid:"+dev_uid+"--prearchivecloudreordlistwithday resp:"+day);
                            decprearchivelist(day);
                        }

                } catch (Exception e) {
                    decprearchivelist(day);
                    Log.i("HuaweiObsUtil","devid:"+dev_uid+"--prearchivecloudreordlistwithday error:"+day);
                }

                return 0;
            }
        });
    }
    /**
     * Runs only while the flags are not merged. It resets both countdowns to 3 and queues one
     * listing task per bucket, for all three buckets whatever bucketname holds. Each task lists
     * both months of its bucket, so exactly three merges per month bring each countdown to zero.
     */
    private void getCloudMonthFlag(final String did, final int year, final int month)
    {
        Log.i("HuaweiObsUtil","getCloudMonthFlag start");
        if(!isgetmonthflag) {
            getmonthflagtime=3;
            pregetmonthflagtime=3;
            if(!pool.isTerminated()) {
                pool.submit(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        getCloudMonthFlag(did, BUCKET_THREE_DAY, year, month);
                        return 0;
                    }
                });
            }
            if(!pool.isTerminated()) {
                pool.submit(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        getCloudMonthFlag(did, BUCKET_SEVEN_DAY, year, month);
                        return 0;
                    }
                });
            }
            if(!pool.isTerminated()) {
                pool.submit(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        getCloudMonthFlag(did, BUCKET_MONTH_DAY, year, month);
                        return 0;
                    }
                });
            }
        }
    }
    /**
     * 更新月录像标记
     */
    private void getCloudMonthFlag(String did,String bucketname, int year, int month)
    {

        // Lists only the first page of day folders for one bucket and month, using "/" as
        // delimiter so days come back as common prefixes. A 200 is merged. It then derives the
        // previous month, counts its days and lists that month the same way. A non-200 status or
        // an exception clears the matching done flag and does not merge.
        try{
            ListObjectsRequest request = new ListObjectsRequest(bucketname);
            request.setDelimiter("/");
            // Prefix "<did>/<user>/<yyyyMM>/". Each common prefix returned is one day folder below
            // it, such as ".../08/".
            String prefix = String.format("%s/%s/%d%02d/", did,Util.user_id,year, month );
            request.setPrefix(prefix);

            ObjectListing result = monthflagclient.listObjects(request);
            if(result.getStatusCode()==200) {
                listObjectsByPrefix(request,result,prefix);
                // The previous month follows the year and month arguments. January rolls
                // back to December of the year before.
                if(month==1)
                {
                    presearchyear=year-1;
                    presearchmonth=12;
                }
                else{
                    presearchyear=year;
                    presearchmonth=month-1;
                }
                // DateUtils gets the previous month's length from its first day written as
                // "yyyy-MM-01". Example: a year of 2000 and a month of 2 give "2000-02-01".
                premonthdays = DateUtils.getThisMonthDays(String.format("%d-%02d-%02d", presearchyear,presearchmonth, 1));

                ListObjectsRequest prerequest = new ListObjectsRequest(bucketname);
                prerequest.setDelimiter("/");
                String preprefix = String.format("%s/%s/%d%02d/", did,Util.user_id,presearchyear,presearchmonth);
                prerequest.setPrefix(preprefix);
                ObjectListing preresult = premonthflagclient.listObjects(prerequest);
                if(preresult.getStatusCode()==200) {
                    prelistObjectsByPrefix(prerequest,preresult,preprefix);

                }
                else
                {
                    Log.i("HuaweiObsUtil","preresult.getStatusCode():"+preresult.getStatusCode());
                    preisgetmonthflag = false;
                }
            }
            else
            {
                Log.i("HuaweiObsUtil","result.getStatusCode():"+result.getStatusCode());
                isgetmonthflag = false;
            }

        } catch(Exception e) {
            Log.i("HuaweiObsUtil","ListObjectsRequest Exception:"+e.toString());
            isgetmonthflag = false;
        }

    }
    /**
     * Merges one bucket's current-month day folders into a fresh 32-byte array. It keeps a day
     * when curday minus the day is below the bucket's window: 4 for 3-day, 8 for 7-day, month
     * length + 1 for month. Synchronized because the three pool tasks call it concurrently. The
     * third call ORs the arrays into monthrecordflag and starts the archive pass.
     */
    private synchronized void listObjectsByPrefix(ListObjectsRequest req, ObjectListing result,String prefixstring) {

        // Month length comes from today's date, not from the listed month, so the day bound and
        // the month window follow the current month.
        int daysinmonth = DateUtils.getThisMonthDays(DateUtils.getCurrentDay());
        byte[] tempmonthflag = new byte[32];
        int checktype =0;
        if(req.getBucketName().equals(BUCKET_THREE_DAY))
            checktype = 4;
        else if(req.getBucketName().equals(BUCKET_SEVEN_DAY))
            checktype = 8;
        else if(req.getBucketName().equals(BUCKET_MONTH_DAY))
            checktype = daysinmonth+1;
        for(String tempkey : result.getCommonPrefixes()) {
            if(tempkey!=null) {
                String resultstr = tempkey.replace(prefixstring, "");
                String currdaystr = resultstr.replace("/", "");
                // Example: prefix "<did>/<user>/<yyyyMM>/" and common prefix
                // "<did>/<user>/<yyyyMM>/08/" leave "08/", then "08", then day 8. Example window
                // check: curday 10 keeps days 7 to 10 in the 3-day bucket, because 10 - 7 = 3 < 4.
                int currday =Integer.parseInt(currdaystr);
                if(currday>0 && currday<=daysinmonth)
                    if( (curday-currday)<checktype )
                            tempmonthflag[currday-1] = 1;
            }
        }

        if(req.getBucketName().equals(BUCKET_THREE_DAY)) {
            daybucketmonthrecordflag = tempmonthflag;
            Log.i("HuaweiObsUtil","dev:"+dev_uid+"-- daybucketmonthrecordflag:"+bytesToHexString(daybucketmonthrecordflag));
        } else if(req.getBucketName().equals(BUCKET_SEVEN_DAY)) {
            weekbucketmonthrecordflag = tempmonthflag;
            Log.i("HuaweiObsUtil","dev:"+dev_uid+"--weekbucketmonthrecordflag:"+bytesToHexString(weekbucketmonthrecordflag));
        }else if(req.getBucketName().contains(BUCKET_MONTH_DAY)) {
            monthbucketmonthrecordflag = tempmonthflag;
            Log.i("HuaweiObsUtil","dev:"+dev_uid+"--monthbucketmonthrecordflag:"+bytesToHexString(monthbucketmonthrecordflag));
        }

        getmonthflagtime--;
        if(getmonthflagtime==0) {
            // monthrecordflag becomes the same array object as daybucketmonthrecordflag, so the OR
            // below is written into it in place. Later marks on monthrecordflag also show in the
            // 3-day array.
            monthrecordflag = daybucketmonthrecordflag;
            for(int i =0;i<daysinmonth;i++)
                monthrecordflag[i] = ((daybucketmonthrecordflag[i]==1|| weekbucketmonthrecordflag [i]==1||  monthbucketmonthrecordflag[i]==1)? (byte)1:(byte)0);
            isgetmonthflag = true;
            Log.i("HuaweiObsUtil","dev:"+dev_uid+"--monthrecordflag:"+bytesToHexString(monthrecordflag));
            // The archive pass is started while this lock is held. Its queued copies only run
            // their synchronized decrements after this method returns.
            arvchivecloudreordlist();
        }
        else{
            Log.i("HuaweiObsUtil","getmonthflagtime error:"+getmonthflagtime);
        }

    }
    /**
     * Merges one bucket's previous-month day folders, keeping days above month length minus the
     * window. Windows: 4 for 3-day, 8 for 7-day, month length + 1 - curday for month. Example:
     * 30-day month and curday 2 keep 3-day days 27 to 30, 7-day days 23 to 30, and month days 2 to
     * 30. The third call fills premonthrecordflag and archives.
     */
    private synchronized void prelistObjectsByPrefix(ListObjectsRequest req, ObjectListing result,String prefixstring) {

        int daysinmonth = DateUtils.getuniqueMonthDays(String.format("%d-%02d-%02d", presearchyear,presearchmonth, 1));
        byte[] tempmonthflag = new byte[32];
        int checktype =0;
        if(req.getBucketName().equals(BUCKET_THREE_DAY))
            checktype = 4;
        else if(req.getBucketName().equals(BUCKET_SEVEN_DAY))
            checktype = 8;
        else if(req.getBucketName().equals(BUCKET_MONTH_DAY))
            checktype = daysinmonth+1-curday;
        for(String tempkey : result.getCommonPrefixes()) {

            if(tempkey!=null) {
                String resultstr = tempkey.replace(prefixstring, "");
                String currdaystr = resultstr.replace("/", "");
                int currday =Integer.parseInt(currdaystr);
                if( (currday>daysinmonth-checktype) && (currday<=daysinmonth) )
                    {
                        tempmonthflag[currday-1] = 1;
                    }
            }
        }

        if(req.getBucketName().equals(BUCKET_THREE_DAY)) {
            predaybucketmonthrecordflag = tempmonthflag;
            Log.i("HuaweiObsUtil","dev:"+dev_uid+"-- predaybucketmonthrecordflag:"+bytesToHexString(predaybucketmonthrecordflag));
        } else if(req.getBucketName().equals(BUCKET_SEVEN_DAY)) {
            preweekbucketmonthrecordflag = tempmonthflag;
            Log.i("HuaweiObsUtil","dev:"+dev_uid+"--preweekbucketmonthrecordflag:"+bytesToHexString(preweekbucketmonthrecordflag));
        }else if(req.getBucketName().contains(BUCKET_MONTH_DAY)) {
            premonthbucketmonthrecordflag = tempmonthflag;
            Log.i("HuaweiObsUtil","dev:"+dev_uid+"--premonthbucketmonthrecordflag:"+bytesToHexString(premonthbucketmonthrecordflag));
        }

        pregetmonthflagtime--;
        if(pregetmonthflagtime==0) {
            // As in the current-month merge, premonthrecordflag shares its array with
            // predaybucketmonthrecordflag, and the OR is written into it in place.
            premonthrecordflag = predaybucketmonthrecordflag;
            for(int i =0;i<daysinmonth;i++)
                premonthrecordflag[i] = ((predaybucketmonthrecordflag[i]==1|| preweekbucketmonthrecordflag [i]==1||  premonthbucketmonthrecordflag[i]==1)? (byte)1:(byte)0);
            preisgetmonthflag = true;
            Log.i("HuaweiObsUtil","dev:"+dev_uid+"days:"+daysinmonth+"lastday:"+(daysinmonth-checktype)+"--premonthrecordflag:"+bytesToHexString(premonthrecordflag));
            // The range covers the whole previous month; premonthrecordflag already limits it to
            // days inside each bucket's window.
            prearvchivecloudreordlist(daysinmonth,1);
        }

    }

    /**
     * 下载三天桶上午的m3u8，没有结束标记时补上结束标记并上传
     */

    private void getCloudlistfor3daymorning(final int day,final String m3u8Str,final String bucketname,final ObsClient currentClient,final boolean ispre) {

        // Downloads the 3-day morning PLAY playlist and reads it whole. If it already has
        // "#EXT-X-ENDLIST", the text is kept and, unless it is today's, cached. Otherwise the tag
        // is appended and the result uploaded over the same key; on 200 it is kept and cached.
        // Null responses or streams and exceptions still lower the download counter. Each counted
        // path calls refreshcloudlist.
        GetObjectRequest request = new GetObjectRequest(bucketname, m3u8Str);
        Log.i("HuaweiObsUtil","dev:"+dev_uid+"--day上午 下载m3u8 getObject start day:"+day);
        try {
            ObsObject obsObject = currentClient.getObject(request);
            if(obsObject!=null) {
                InputStream input = obsObject.getObjectContent();
                if(input!=null) {
                    byte[] b = new byte[1024];
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int len;

                    while ((len = input.read(b)) != -1) {
                        bos.write(b, 0, len);
                    }

                    input.close();
                    Log.i("HuaweiObsUtil","dev:"+dev_uid+"--day上午 下载m3u8 getObject end day:"+day+"length:"+bos.size());
                    String endstr = "#EXT-X-ENDLIST";
                    boolean iscurday = false;
                    // Today's playlist is never cached, so each later request for today downloads
                    // it again.
                    if(curyear==searchyear && curmonth ==searchmonth && curday==day)
                    {
                        iscurday = true;
                    }
                    String m3u8datastr = bos.toString("UTF-8");
                    if (m3u8datastr.contains(endstr)) {
                        daymorningstr = m3u8datastr;
                        if(!iscurday) {
                            Util.saveSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_00", "03", Util.user_id, dev_uid, searchyear, searchmonth, day), m3u8datastr);
                        }

                        // ispre selects the previous-month counters when the requested month is
                        // not the current month. refreshcloudlist reports only when that counter
                        // reaches 0.
                        if(ispre) {
                            pregetlistokformonth[day - 1] --;
                        }
                        else {
                            getlistokformonth[day - 1] --;
                        }
                        refreshcloudlist(day);

                    }
                    else
                    {
                        Log.i("HuaweiObsUtil","dev:"+dev_uid+"--day上午 上传m3u8 end day:"+day+"length:"+bos.size());
                        // The tag is appended straight after the downloaded bytes, and no line
                        // break is added before it.
                        bos.write(endstr.getBytes());
                        PutObjectRequest  putrequest = new PutObjectRequest(bucketname,m3u8Str);
                        putrequest.setInput(new ByteArrayInputStream(bos.toByteArray()));
                        ObjectMetadata newObjectMetadata = new ObjectMetadata();
                        newObjectMetadata.setContentType("application/vnd.apple.mpegurl");
                        putrequest.setMetadata(newObjectMetadata);
                        PutObjectResult result = currentClient.putObject(putrequest);
                        if(result.getStatusCode()==200)
                        {
                            Log.i("HuaweiObsUtil","dev:"+dev_uid+"--day上午 上传m3u8 end day:"+day+"length:"+bos.size());
                            String m3u8 = bos.toString("UTF-8");
                            daymorningstr = m3u8;
                            if(!iscurday)
                                Util.saveSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","03", Util.user_id,dev_uid,searchyear,searchmonth, day),m3u8);
                            if(ispre) {
                                pregetlistokformonth[day - 1] --;
                            }
                            else {
                                getlistokformonth[day - 1] --;
                            }
                            refreshcloudlist(day);

                        }
                        bos.close();
                        input.close();
                    }
                    return;
                }
                if(ispre) {
                    pregetlistokformonth[day - 1] --;
                }
                else {
                    getlistokformonth[day - 1] --;
                }
                refreshcloudlist(day);

            }else
            {
                if(ispre) {
                    pregetlistokformonth[day - 1] --;
                }
                else {
                    getlistokformonth[day - 1] --;
                }
                refreshcloudlist(day);

            }

        } catch (Exception e) {

            if(ispre)  {
                pregetlistokformonth[day - 1] --;
            }
            else  {
                getlistokformonth[day - 1] --;
            }
            refreshcloudlist(day);
            e.printStackTrace();
        }

    }
    /**
     * Same flow for the 7-day morning slot: cache tier "07", half "00", result in weekmorningstr.
     * The downloaded text is also written to the log.
     */
    private void getCloudlistforweekmorning(final int day,final String m3u8Str,final String bucketname,final ObsClient currentClient,final boolean ispre) {

        GetObjectRequest request = new GetObjectRequest(bucketname, m3u8Str);
        Log.i("HuaweiObsUtil","dev:"+dev_uid+"--week上午 下载m3u8 getObject start day:"+day);
        try {
            ObsObject obsObject = currentClient.getObject(request);
            if(obsObject!=null) {
                InputStream input = obsObject.getObjectContent();
                if(input!=null) {
                    byte[] b = new byte[1024];
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int len;
                    while ((len = input.read(b)) != -1) {
                        bos.write(b, 0, len);
                    }

                    input.close();
                    Log.i("HuaweiObsUtil","dev:"+dev_uid+"--week上午 下载m3u8 getObject end day:"+day+"length:"+bos.size());
                    String endstr = "#EXT-X-ENDLIST";
                    boolean iscurday = false;
                    if(curyear==searchyear && curmonth ==searchmonth && curday==day)
                    {
                        iscurday = true;
                    }
                    String m3u8datastr = bos.toString("UTF-8");
                    Log.i("HuaweiObsUtil", "m3u8datastr:"+m3u8datastr);
                    if (m3u8datastr.contains(endstr)) {
                        weekmorningstr = m3u8datastr;
                        if(!iscurday) {
                            Util.saveSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_00", "07", Util.user_id, dev_uid, searchyear, searchmonth, day), m3u8datastr);
                        }
                        if(ispre) {
                            pregetlistokformonth[day - 1] --;
                        }
                        else {
                            getlistokformonth[day - 1] --;
                        }
                        refreshcloudlist(day);
                    }
                    else
                    {
                        bos.write(endstr.getBytes());
                        PutObjectRequest  putrequest = new PutObjectRequest(bucketname,m3u8Str);
                        putrequest.setInput(new ByteArrayInputStream(bos.toByteArray()));
                        ObjectMetadata newObjectMetadata = new ObjectMetadata();
                        newObjectMetadata.setContentType("application/vnd.apple.mpegurl");
                        putrequest.setMetadata(newObjectMetadata);
                        PutObjectResult result = currentClient.putObject(putrequest);
                        if(result.getStatusCode()==200) {
                            Log.i("HuaweiObsUtil","dev:"+dev_uid+"--week上午 上传m3u8 end day:"+day+"length:"+bos.size());
                            String m3u8 = bos.toString("UTF-8");
                            weekmorningstr = m3u8;
                            if(!iscurday) {
                                Util.saveSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_00", "07", Util.user_id, dev_uid, searchyear, searchmonth, day), m3u8);
                            }
                            if(ispre) {
                                pregetlistokformonth[day - 1] --;
                            }
                            else {
                                getlistokformonth[day - 1] --;
                            }
                            refreshcloudlist(day);

                        }
                        bos.close();
                        input.close();
                    }
                        return;

                }
                if(ispre) {
                    pregetlistokformonth[day - 1] --;
                }
                else {
                    getlistokformonth[day - 1] --;
                }
                refreshcloudlist(day);

            }else
            {
                if(ispre) {
                    pregetlistokformonth[day - 1] --;
                }
                else {
                    getlistokformonth[day - 1] --;
                }
                refreshcloudlist(day);

            }

        } catch (Exception e) {

            if(ispre) {
                pregetlistokformonth[day - 1] --;
            }
            else {
                getlistokformonth[day - 1] --;
            }
            refreshcloudlist(day);
            e.printStackTrace();
        }

    }
    /**
     * Same flow for the month-bucket morning slot: cache tier "30", half "00", result in
     * monthmorningstr.
     */
    private void getCloudlistformonthmorning(final int day,final String m3u8Str,final String bucketname,final ObsClient currentClient,final boolean ispre) {

        GetObjectRequest request = new GetObjectRequest(bucketname, m3u8Str);
        Log.i("HuaweiObsUtil","dev:"+dev_uid+"--month上午 下载m3u8 getObject start day:"+day);
        try {
            ObsObject obsObject = currentClient.getObject(request);
            if(obsObject!=null) {
                InputStream input = obsObject.getObjectContent();
                if(input!=null) {
                    byte[] b = new byte[1024];
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int len;
                    while ((len = input.read(b)) != -1) {
                        bos.write(b, 0, len);
                    }

                    input.close();
                    Log.i("HuaweiObsUtil","dev:"+dev_uid+"--month上午 下载m3u8 getObject end day:"+day+"length:"+bos.size());
                    String endstr = "#EXT-X-ENDLIST";
                    boolean iscurday = false;
                    if(curyear==searchyear && curmonth ==searchmonth && curday==day)
                    {
                        iscurday = true;
                    }
                    String m3u8datastr = bos.toString("UTF-8");
                    if (m3u8datastr.contains(endstr)) {
                        monthmorningstr = m3u8datastr;
                        if(!iscurday) {
                            Util.saveSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_00", "30", Util.user_id, dev_uid, searchyear, searchmonth, day), m3u8datastr);
                        }
                        if(ispre) {
                            pregetlistokformonth[day - 1] --;
                        }
                        else {
                            getlistokformonth[day - 1] --;
                        }
                        refreshcloudlist(day);

                    }
                    else
                    {
                        bos.write(endstr.getBytes());
                        PutObjectRequest  putrequest = new PutObjectRequest(bucketname,m3u8Str);
                        putrequest.setInput(new ByteArrayInputStream(bos.toByteArray()));
                        ObjectMetadata newObjectMetadata = new ObjectMetadata();
                        newObjectMetadata.setContentType("application/vnd.apple.mpegurl");
                        putrequest.setMetadata(newObjectMetadata);
                        PutObjectResult result = currentClient.putObject(putrequest);
                        if(result.getStatusCode()==200) {
                            Log.i("HuaweiObsUtil","dev:"+dev_uid+"--month上午 上传m3u8 end day:"+day+"length:"+bos.size());
                            String m3u8 = bos.toString("UTF-8");
                            monthmorningstr = m3u8;
                            if(!iscurday) {
                                Util.saveSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_00", "30", Util.user_id, dev_uid, searchyear, searchmonth, day), m3u8);
                            }
                            if(ispre) {
                                pregetlistokformonth[day - 1] --;
                            }
                            else {
                                getlistokformonth[day - 1] --;
                            }
                            refreshcloudlist(day);

                        }
                        bos.close();
                        input.close();
                    }

                    return;

                }
                if(ispre) {
                    pregetlistokformonth[day - 1] --;
                }
                else {
                    getlistokformonth[day - 1] --;
                }
                refreshcloudlist(day);

            }else
            {
                if(ispre) {
                    pregetlistokformonth[day - 1] --;
                }
                else {
                    getlistokformonth[day - 1] --;
                }
                refreshcloudlist(day);
            }

        } catch (Exception e) {

            if(ispre) {
                pregetlistokformonth[day - 1] --;
            }
            else {
                getlistokformonth[day - 1] --;
            }
            refreshcloudlist(day);
        }

    }
    /**
     * Same flow for the 3-day afternoon slot: the PLAY120000 key, cache tier "03", half "12",
     * result in dayafterstr.
     */
    private void getCloudlistfor3dayafternoon(final int day,final String m3u8Str,final String bucketname,final ObsClient currentClient,final boolean ispre) {

        GetObjectRequest request = new GetObjectRequest(bucketname, m3u8Str);
        Log.i("HuaweiObsUtil","dev:"+dev_uid+"--day下午 下载m3u8 getObject start day:"+day);
        try {
            ObsObject obsObject = currentClient.getObject(request);
            if(obsObject!=null) {
                InputStream input = obsObject.getObjectContent();
                if(input!=null) {
                    byte[] b = new byte[1024];
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int len;
                    while ((len = input.read(b)) != -1) {
                        bos.write(b, 0, len);
                    }

                    input.close();
                    Log.i("HuaweiObsUtil","dev:"+dev_uid+"--day下午 下载m3u8 getObject end day:"+day+"length:"+bos.size());
                    String endstr = "#EXT-X-ENDLIST";
                    boolean iscurday = false;
                    if(curyear==searchyear && curmonth ==searchmonth && curday==day)
                    {
                        iscurday = true;
                    }
                    String m3u8datastr = bos.toString("UTF-8");
                    if (m3u8datastr.contains(endstr)) {
                        dayafterstr = m3u8datastr;
                        if(!iscurday) {
                            Util.saveSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_12", "03", Util.user_id, dev_uid, searchyear, searchmonth, day), m3u8datastr);
                        }
                        if(ispre) {
                            pregetlistokformonth[day - 1] --;
                        }
                        else {
                            getlistokformonth[day - 1] --;
                        }
                        refreshcloudlist(day);

                    }
                    else
                    {
                        bos.write(endstr.getBytes());
                        PutObjectRequest  putrequest = new PutObjectRequest(bucketname,m3u8Str);
                        putrequest.setInput(new ByteArrayInputStream(bos.toByteArray()));
                        ObjectMetadata newObjectMetadata = new ObjectMetadata();
                        newObjectMetadata.setContentType("application/vnd.apple.mpegurl");
                        putrequest.setMetadata(newObjectMetadata);
                        PutObjectResult result = currentClient.putObject(putrequest);
                        if(result.getStatusCode()==200) {
                            Log.i("HuaweiObsUtil","dev:"+dev_uid+"--day下午 上传m3u8 end day:"+day+"length:"+bos.size());
                            String m3u8 = bos.toString("UTF-8");
                            dayafterstr = m3u8;
                            if(!iscurday)
                                Util.saveSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_12","03", Util.user_id,dev_uid,searchyear,searchmonth, day),m3u8);
                            if(ispre) {
                                pregetlistokformonth[day - 1] --;
                            }
                            else {
                                getlistokformonth[day - 1] --;
                            }
                            refreshcloudlist(day);

                        }
                        bos.close();
                        input.close();
                    }


                    return;

                }
                if(ispre) {
                    pregetlistokformonth[day - 1] --;
                }
                else {
                    getlistokformonth[day - 1] --;
                }
                refreshcloudlist(day);

            }else
            {
                if(ispre) {
                    pregetlistokformonth[day - 1] --;
                }
                else {
                    getlistokformonth[day - 1] --;
                }
                refreshcloudlist(day);

            }

        } catch (Exception e) {

            if(ispre) {
                pregetlistokformonth[day - 1] --;
            }
            else {
                getlistokformonth[day - 1] --;
            }
            refreshcloudlist(day);

        }

    }
    /**
     * Same flow for the 7-day afternoon slot: cache tier "07", half "12", result in weekafterstr.
     */
    private void getCloudlistforweekafternoon(final int day,final String m3u8Str,final String bucketname,final ObsClient currentClient,final boolean ispre) {

        GetObjectRequest request = new GetObjectRequest(bucketname, m3u8Str);
        Log.i("HuaweiObsUtil","dev:"+dev_uid+"--week下午 下载m3u8 getObject start day:"+day);
        try {
            ObsObject obsObject = currentClient.getObject(request);
            if (obsObject != null) {
                InputStream input = obsObject.getObjectContent();
                if(input!=null) {
                    byte[] b = new byte[1024];
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int len;
                    while ((len = input.read(b)) != -1) {
                        bos.write(b, 0, len);
                    }

                    input.close();
                    Log.i("HuaweiObsUtil","dev:"+dev_uid+"--week下午 下载m3u8 getObject end day:"+day+"length:"+bos.size());
                    String endstr = "#EXT-X-ENDLIST";
                    boolean iscurday = false;
                    if(curyear==searchyear && curmonth ==searchmonth && curday==day)
                    {
                        iscurday = true;
                    }
                    String m3u8datastr = bos.toString("UTF-8");
                    if (m3u8datastr.contains(endstr)) {
                        weekafterstr = m3u8datastr;
                        if(!iscurday) {
                            Util.saveSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_12", "07", Util.user_id, dev_uid, searchyear, searchmonth, day), m3u8datastr);
                        }
                        if(ispre) {
                            pregetlistokformonth[day - 1] --;
                        }
                        else {
                            getlistokformonth[day - 1] --;
                        }
                        refreshcloudlist(day);

                    }
                    else
                    {
                        bos.write(endstr.getBytes());
                        PutObjectRequest  putrequest = new PutObjectRequest(bucketname,m3u8Str);
                        putrequest.setInput(new ByteArrayInputStream(bos.toByteArray()));
                        ObjectMetadata newObjectMetadata = new ObjectMetadata();
                        newObjectMetadata.setContentType("application/vnd.apple.mpegurl");
                        putrequest.setMetadata(newObjectMetadata);
                        PutObjectResult result = currentClient.putObject(putrequest);
                        if(result.getStatusCode()==200)
                        {
                            Log.i("HuaweiObsUtil","dev:"+dev_uid+"--week下午 上传m3u8 end day:"+day+"length:"+bos.size());
                            String m3u8 = bos.toString("UTF-8");
                            weekafterstr = m3u8;
                            if(!iscurday) {
                                Util.saveSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_12", "07", Util.user_id, dev_uid, searchyear, searchmonth, day), m3u8);
                            }
                            if(ispre) {
                                pregetlistokformonth[day - 1] --;
                            }
                            else {
                                getlistokformonth[day - 1] --;
                            }
                            refreshcloudlist(day);

                        }
                        bos.close();
                        input.close();

                    }
                    return;
                }
                if(ispre) {
                    pregetlistokformonth[day - 1] --;
                }
                else {
                    getlistokformonth[day - 1] --;
                }
                refreshcloudlist(day);

            }else
            {
                if(ispre) {
                    pregetlistokformonth[day - 1] --;
                }
                else {
                    getlistokformonth[day - 1] --;
                }
                refreshcloudlist(day);

            }

        } catch (Exception e) {
            if(ispre) {
                pregetlistokformonth[day - 1] --;
            }
            else {
                getlistokformonth[day - 1] --;
            }
            refreshcloudlist(day);

        }

    }
    /**
     * Same flow for the month-bucket afternoon slot: cache tier "30", half "12", result in
     * monthafterstr. This is the only download method here that also counts the slot when the
     * end-tag upload returns a status other than 200.
     */
    private void getCloudlistformonthafternoon(final int day,final String m3u8Str,final String bucketname,final ObsClient currentClient,final boolean ispre) {

        GetObjectRequest request = new GetObjectRequest(bucketname, m3u8Str);
        Log.i("HuaweiObsUtil","dev:"+dev_uid+"--month下午 下载m3u8 getObject start day:"+day);
        try {
            ObsObject obsObject = currentClient.getObject(request);
            if (obsObject != null) {
                InputStream input = obsObject.getObjectContent();
                if(input!=null) {
                    byte[] b = new byte[1024];
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int len;
                    while ((len = input.read(b)) != -1) {
                        bos.write(b, 0, len);
                    }

                    input.close();
                    Log.i("HuaweiObsUtil","dev:"+dev_uid+"--month下午 下载m3u8 getObject end day:"+day+"length:"+bos.size());
                    String endstr = "#EXT-X-ENDLIST";
                    boolean iscurday = false;
                    if(curyear==searchyear && curmonth ==searchmonth && curday==day)
                    {
                        iscurday = true;
                    }
                    String m3u8datastr = bos.toString("UTF-8");
                    if (m3u8datastr.contains(endstr)) {
                        monthafterstr = m3u8datastr;
                        if(!iscurday) {
                            Util.saveSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_12", "30", Util.user_id, dev_uid, searchyear, searchmonth, day), m3u8datastr);
                        }
                        if(ispre) {
                            pregetlistokformonth[day - 1] --;
                        }
                        else {
                            getlistokformonth[day - 1] --;
                        }
                        refreshcloudlist(day);

                    }
                    else
                    {
                        bos.write(endstr.getBytes());
                        PutObjectRequest  putrequest = new PutObjectRequest(bucketname,m3u8Str);
                        putrequest.setInput(new ByteArrayInputStream(bos.toByteArray()));
                        ObjectMetadata newObjectMetadata = new ObjectMetadata();
                        newObjectMetadata.setContentType("application/vnd.apple.mpegurl");
                        putrequest.setMetadata(newObjectMetadata);
                        PutObjectResult result = currentClient.putObject(putrequest);
                        if(result.getStatusCode()==200)
                        {
                            Log.i("HuaweiObsUtil","dev:"+dev_uid+"--month下午 上传m3u8 end day:"+day+"length:"+bos.size());
                            String m3u8 = bos.toString("UTF-8");
                            monthafterstr = m3u8;
                            if(!iscurday) {
                                Util.saveSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_12", "30", Util.user_id, dev_uid, searchyear, searchmonth, day), m3u8);
                            }
                            if(ispre) {
                                pregetlistokformonth[day - 1] --;
                            }
                            else {
                                getlistokformonth[day - 1] --;
                            }
                            refreshcloudlist(day);

                        }
                        else  {
                            if(ispre) {
                                pregetlistokformonth[day - 1] --;
                            }
                            else {
                                getlistokformonth[day - 1] --;
                            }
                            refreshcloudlist(day);

                        }
                        bos.close();
                        input.close();

                    }

                    return;

                }
                if(ispre) {
                    pregetlistokformonth[day - 1] --;
                }
                else {
                    getlistokformonth[day - 1] --;
                }
                refreshcloudlist(day);

            }else
            {
                if(ispre) {
                    pregetlistokformonth[day - 1] --;
                }
                else {
                    getlistokformonth[day - 1] --;
                }
                refreshcloudlist(day);

            }

        } catch (Exception e) {

            if(ispre) {
                pregetlistokformonth[day - 1] --;
            }
            else {
                getlistokformonth[day - 1] --;
            }
            refreshcloudlist(day);

        }

    }
    public String signedUrl(String bucketName,String objectKey)
 {
     // Builds a GET URL for the object that stays valid for expireSeconds, signed by
     // monthflagclient with the current credentials. It works only after initOBS has built that
     // client.
     TemporarySignatureRequest req = new TemporarySignatureRequest(HttpMethodEnum.GET, expireSeconds);

     req.setBucketName(bucketName);
     req.setObjectKey(objectKey);
     TemporarySignatureResponse res =monthflagclient.createTemporarySignature(req);
     return res.getSignedUrl();
}

    /**
     * 获取全局录像标记
     */
    public byte[] getcloudmonthflagForAlarmMessage(int year,int month)
    {
        // Returns monthrecordflag for the current month and premonthrecordflag for any other year
        // and month, but only after the matching merge has finished. Until then it returns null.
        // The array returned is the live field, so later archive marks show through it.
        if(year==curyear&&month==curmonth)
        {
            if(monthrecordflag!=null && isgetmonthflag)
            {
                Log.i("HuaweiObsUtil","getcloud monthrecordflag:"+bytesToHexString(monthrecordflag));
                return monthrecordflag;
            }
            else
            {
                Log.i("HuaweiObsUtil","getcloud isgetmonthflag:"+isgetmonthflag+"--monthrecordflag:"+bytesToHexString(monthrecordflag));
            }
        }
        else
        {
            if(premonthrecordflag!=null && preisgetmonthflag)
            {
                Log.i("HuaweiObsUtil","getcloud premonthrecordflag:"+bytesToHexString(premonthrecordflag));
                return premonthrecordflag;

            }
            else
            {
                Log.i("HuaweiObsUtil","getcloud preisgetmonthflag:"+preisgetmonthflag+"--premonthrecordflag:"+bytesToHexString(premonthrecordflag));
            }
        }
        return null;
    }

    /**
     * 获取设备录像标记
     */
    public byte[] getcloudmonthflagByDid(String did,int year,int month)
    {
        // Same choice as getcloudmonthflagForAlarmMessage. When the merge is not finished, it
        // returns a fresh zero-filled 32-byte array from getflagstrwithday instead of null, so
        // callers always get an array.
        if(year==curyear&&month==curmonth)
        {
            if(monthrecordflag!=null && isgetmonthflag)
            {
                Log.i("HuaweiObsUtil","getcloud monthrecordflag:"+bytesToHexString(monthrecordflag));
                return monthrecordflag;
            }
            else
            {
                Log.i("HuaweiObsUtil","getcloud isgetmonthflag:"+isgetmonthflag+"--monthrecordflag:"+bytesToHexString(monthrecordflag));

                return getflagstrwithday(DateUtils.getThisMonthDays(String.format("%d-%02d-%02d", curyear,curmonth, 1)));
            }
        }
        else
        {
            if(premonthrecordflag!=null && preisgetmonthflag)
            {
                Log.i("HuaweiObsUtil","getcloud premonthrecordflag:"+bytesToHexString(premonthrecordflag));
                return premonthrecordflag;
            }
            else
            {
                Log.i("HuaweiObsUtil","getcloud preisgetmonthflag:"+preisgetmonthflag+"--premonthrecordflag:"+bytesToHexString(premonthrecordflag));

                return getflagstrwithday(DateUtils.getThisMonthDays(String.format("%d-%02d-%02d", year,month, 1)));
            }
        }

    }

    /*
    获取某天的录像列表，没有缓存或为当天时从云端下载
     */

    public ArrayList<String> getcloudlistwithyear(int year,int month,int day)
    {
        // Blocks the calling thread, checking every 100 ms until the day's copy counter drops to
        // 0, then records the requested date in search*. If all six cached playlists are empty, or
        // the day is today, it downloads them on this thread, the listener gets the texts, and an
        // empty list is returned. Otherwise the six cached texts come back in listener order.
        boolean iscurday = false;
        if(curyear==year&&(curmonth==month)&&(curday==day))
        {
            iscurday = true;
        }

        ArrayList <String> temparr = new ArrayList<>();

      daymorningstr="";
      dayafterstr="";
      weekmorningstr="";
      weekafterstr="";
      monthmorningstr="";
      monthafterstr="";

        // archivetime is only logged. The waits below read the live counters.
        int archivetime = 0;
        if(curyear==year&&(curmonth==month)) {
            archivetime = archivelistokformonth[day - 1];
        }else {
            archivetime = prearchivelistokformonth[day - 1];
        }
        Log.i("HuaweiObsUtil","getcloudlistwithyearday:"+day+"--getday arc time:"+archivetime);
        if(curyear==year&&(curmonth==month)) {
            // A counter that never reaches 0 keeps this loop sleeping with no time limit.
            while (archivelistokformonth[day - 1] > 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.i("HuaweiObsUtil", "getcloudlistwithyear err:"+e);
                }
            }
        }else {
            while (prearchivelistokformonth[day - 1] > 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.i("HuaweiObsUtil", "pregetcloudlistwithyear err:"+e);
                }
            }
        }
        searchyear = year;
        searchmonth =  month;
        searchday = day;
        Log.i("HuaweiObsUtil", "getcloudlistwithyear:"+searchyear+"month:"+searchmonth+"day:"+searchday);

        String daymorningstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_00", "03", Util.user_id, dev_uid, searchyear, searchmonth, searchday));
        temparr.add(daymorningstr);
        String dayafterstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_12", "03", Util.user_id, dev_uid, searchyear, searchmonth, searchday));
        temparr.add(dayafterstr);
        String weekmorningstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_00", "07", Util.user_id, dev_uid, searchyear, searchmonth, searchday));
        temparr.add(weekmorningstr);
        String weekafterstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_12", "07", Util.user_id, dev_uid, searchyear, searchmonth, searchday));
        temparr.add(weekafterstr);
        String monthmorningstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_00", "30", Util.user_id, dev_uid, searchyear, searchmonth, searchday));
        temparr.add(monthmorningstr);
        String monthafterstr = Util.getSharedPre(mcontext, String.format("%s_%s_%s_%d_%02d_%02d_12", "30", Util.user_id, dev_uid, searchyear, searchmonth, searchday));
        temparr.add(monthafterstr);
        boolean isgetnodata = daymorningstr.isEmpty()&&dayafterstr.isEmpty()&&weekmorningstr.isEmpty()&&weekafterstr.isEmpty()&&monthmorningstr.isEmpty()&&monthafterstr.isEmpty();
        // temparr is cleared, so on this path results arrive only through the listener.
        if(isgetnodata || iscurday ){
            temparr.clear();
            Log.i("HuaweiObsUtil", "get cloud list downloading");
            final ObsClient morningClient = obsclientarr.get(day-1);
            final ObsClient afternoonClient = obsclientarrafter.get(day-1);
            // Any month other than the current one counts as previous, and its download counter is
            // used.
            boolean ispre = (curyear!=year ||(curmonth!=month));
            if(!ispre) {
                getlistokformonth[day - 1] = 6;
            }
            else {
                pregetlistokformonth[day - 1] = 6;
            }
            // Example: day 9 gives "<dev>/<user>/<yyyyMM>/09/00/PLAY000000.m3u8" and
            // ".../09/12/PLAY120000.m3u8", the keys written by the archive copies.
            final String m3u8morning = String.format("%s/%s/%d%02d/%02d/%02d/PLAY%02d0000.m3u8",dev_uid,Util.user_id,this.searchyear,this.searchmonth,day,0,0);
            final String m3u8afternoon = String.format("%s/%s/%d%02d/%02d/%02d/PLAY%02d0000.m3u8",dev_uid,Util.user_id,this.searchyear,this.searchmonth,day,12,12);
            if(bucketname.contains(BUCKET_THREE_DAY)) {
                getCloudlistfor3daymorning(day,m3u8morning,BUCKET_THREE_DAY,morningClient,ispre);
                getCloudlistfor3dayafternoon(day,m3u8afternoon,BUCKET_THREE_DAY,afternoonClient,ispre);
            }else {
                if(!ispre)
                    getlistokformonth[day - 1] -=2;
                else
                    pregetlistokformonth[day - 1] -=2;
            }
            if(bucketname.contains(BUCKET_SEVEN_DAY)) {
                getCloudlistforweekmorning(day,m3u8morning,BUCKET_SEVEN_DAY,morningClient,ispre);
                getCloudlistforweekafternoon(day,m3u8afternoon,BUCKET_SEVEN_DAY,afternoonClient,ispre);
            }else {
                if(!ispre)
                    getlistokformonth[day - 1] -=2;
                else
                    pregetlistokformonth[day - 1] -=2;
            }
            if(bucketname.contains(BUCKET_MONTH_DAY)) {
                getCloudlistformonthmorning(day,m3u8morning,BUCKET_MONTH_DAY,morningClient,ispre);
                getCloudlistformonthafternoon(day,m3u8afternoon,BUCKET_MONTH_DAY,afternoonClient,ispre);
            }else {
                if(!ispre)
                    getlistokformonth[day - 1] -=2;
                else
                    pregetlistokformonth[day - 1] -=2;
                // When the month bucket is skipped, its -2 may be the step that brings the counter
                // to 0. No download follows to call refreshcloudlist, so it is called here.
                refreshcloudlist(day);
            }
            Log.i("HuaweiObsUtil","======get time:"+getlistokformonth[day - 1]);
        }
        else{
            Log.i("HuaweiObsUtil", "get cloud list have data");
        }

        return  temparr;
    }

    /**
     * Returns a new array of 32 zero bytes, meaning no day flagged. The days argument does not
     * change its size.
     */
    private byte[] getflagstrwithday(int days)
    {
        byte[] tempmonthflag = new byte[32];
        return tempmonthflag;
    }
    /**
     * Calls the listener only when all six slots of the day are accounted for. The counter array
     * is chosen by searchyear and searchmonth.
     */
    private void  refreshcloudlist (int day)
    {
        // Reached once per finished slot. Only the call that finds the chosen counter at exactly 0
        // reaches the listener, and it always passes true as the flag.
        Log.i("HuaweiObsUtil","refreshcloudlist:"+day+"gettime:"+getlistokformonth[day - 1]);
        if(curyear==searchyear&&(curmonth==searchmonth)) {
            if(getlistokformonth[day - 1] != 0) {
                return;
            }
        }else {
            if(pregetlistokformonth[day - 1] != 0) {
                return;
            }
        }

        if(huaweiObsListener!=null) {
            huaweiObsListener.refreshcloudrecordlistwithdaymorningarr(daymorningstr,dayafterstr,weekmorningstr,weekafterstr,monthmorningstr,monthafterstr,true, day);
        }

    }


    /**
     * Cached thread pool created in initClass. The archive, listing and copy paths call
     * isTerminated on it, so initClass must run before credentials are set.
     */
    public ExecutorService pool = null;

    /**
     * Synchronized on this instance, the same monitor as the timer block and the listing merges,
     * so decrements from concurrent copy tasks are not lost.
     */
    private synchronized void decarchivelist(int day){
        archivelistokformonth[day-1]--;
    }

    /**
     * Previous-month counterpart of decarchivelist, also synchronized on this instance; the
     * previous-month copy jobs use it.
     */
    private synchronized void decprearchivelist(int day){
        prearchivelistokformonth[day-1]--;
    }
}

/*
 * Tracks, for one camera, which days of the current and previous month have recordings in three
 * retention buckets, and prepares half-day HLS playlists for playback. initClass must run first:
 * it sets today's date, starts a one-minute timer thread and creates the pool that all requests
 * use; initOBSRequestwithdid then stores STS credentials, builds the clients and starts the
 * month-flag listing. When all three bucket listings are in, the flags are merged and sent to the
 * listener, and each flagged day gets its 'HH0000.m3u8' copied to 'PLAYHH0000.m3u8'.
 * getcloudlistwithyear waits for a day's copies to drain, then returns cached playlists or
 * downloads them, closing open ones with #EXT-X-ENDLIST.
 */
package com.rennero.ipcam.android.commutil;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each instance serves a single device: dev_uid is fixed by the first initOBSRequestwithdid, and
 * every counter and flag array below is indexed by day of month minus one, so day 1 is index 0 and
 * day 31 is index 30.
 */
public class AliyunOssUtil{

    /**
     * A bucket takes part in archiving and downloading only when the bucketname given to
     * initOBSRequestwithdid contains its name, tested with contains(), so one string can switch on
     * several buckets. The month-flag listing queries all three whatever that string holds. Each
     * bucket accounts for two steps (morning and afternoon) in the per-day counters.
     */
    public static final String BUCKET_THREE_DAY = "seebox-frank-3day-bucket";
    public static final String BUCKET_SEVEN_DAY = "seebox-frank-seven-bucket";
    public static final String BUCKET_MONTH_DAY = "seebox-frank-month-bucket";

    /**
     * Lifetime passed to both URL signing helpers.
     */
    private static long expireSeconds = 43200; // 有效期 (秒)如12小时
    /**
     * Shared by every client built in initOSS and by both signing helpers.
     */
    private String endPoint = "https://oss-eu-central-1.aliyuncs.com";
    private Context mcontext;

    /**
     * ak, sk, securitytoken and bucketname are overwritten by every initOBSRequestwithdid call;
     * the timer does nothing while any of them is null, and the signing helpers read whatever
     * values are current at the time of the call.
     */
    private String ak = null;
    private String sk = null;
    private String bucketname = null;
    private String securitytoken = null;
    /**
     * Raised by each timer pass before it submits today's copies; while it is set, a successful
     * copy for curday writes 1 into monthrecordflag, and the copy task that finds today's counter
     * at 0 lowers it again.
     */
    private boolean isrefresh = false;
    /**
     * Becomes true on the first initOBSRequestwithdid. After that, initClass only refreshes the
     * date, and further credential calls update the existing clients instead of building new ones.
     */
    private boolean isinitOBSAKSK = false;
    /**
     * Only read in arvchivecloudreordlist: while false, today is archived again even when cached
     * playlists exist for it, as long as its copy counter is 0 and its flag is set.
     */
    private boolean isgetcurdayok = false;
    /**
     * True once the current month's three bucket listings have been merged. getCloudMonthFlag
     * returns at once while it is true, and the getters hand out monthrecordflag only when it is
     * true; a failed listing resets it so a later call can retry.
     */
    private boolean isgetmonthflag = false;
    /**
     * Same role for premonthrecordflag; set only after all three previous-month listings have been
     * merged.
     */
    private boolean preisgetmonthflag = false;
    /**
     * Set to 3 by getCloudMonthFlag and decremented once by each bucket's listObjectsByPrefix
     * (prelistObjectsByPrefix for the pre counter); the merge runs in the call that brings it to
     * 0, so it needs three successful listings.
     */
    private int getmonthflagtime = 0;
    private int pregetmonthflagtime = 0;
    /**
     * Raised by initClass when the calendar day has moved since its previous call; the next
     * credential refresh in initOBSRequestwithdid consumes it and reloads the month flags.
     */
    private boolean is_need_refresh_month_flag = false;
    /**
     * Set once from the first initOBSRequestwithdid; it is the first path segment of every object
     * key and part of every cache key.
     */
    private String dev_uid;

    /* =====================my flag===================== */
    private byte[] monthrecordflag = null;//month record flag
    /**
     * This field and monthrecordflag above are 32-byte arrays indexed by day-1, where 1 means at
     * least one bucket holds recordings for that day. Each is produced by merging the per-bucket
     * arrays below and is the very same array object as its 3-day bucket array.
     */
    private byte[] premonthrecordflag = null;//pre month record flag
    /**
     * Per-bucket results of the latest listing, each a new 32-byte array; the pre variants hold
     * the previous month. Days outside a bucket's window stay 0, so the merge only counts days
     * that bucket still keeps.
     */
    private byte[] daybucketmonthrecordflag = null;//month record flag
    private byte[] weekbucketmonthrecordflag = null;//month record flag
    private byte[] monthbucketmonthrecordflag = null;//month record flag
    private byte[] predaybucketmonthrecordflag = null;//month record flag
    private byte[] preweekbucketmonthrecordflag = null;//month record flag
    private byte[] premonthbucketmonthrecordflag = null;//month record flag

    /* =====================my flag===================== */
    private String daymorningstr = ""; //上午
    /**
     * Together with daymorningstr above, these six fields hold playlist text from the latest
     * downloads: getcloudlistwithyear blanks them, each download method fills its own, and
     * refreshcloudlist passes all six to the listener, so they always belong to whichever day was
     * requested last.
     */
    private String dayafterstr = "";   //下午
    private String weekmorningstr = ""; //上午
    private String weekafterstr = "";   //下午
    private String monthmorningstr = ""; //上午
    private String monthafterstr = "";   //下午
    /**
     * Today's date; refreshed by each initClass call and by the timer when it sees the day change
     * under its lock.
     */
    private int curday = 0;
    private int curmonth = 0;
    private int curyear = 0;
    /**
     * Date last requested through getcloudlistwithyear, starting as today. Current-month archive
     * keys, download cache keys and the today tests in the download methods all build on
     * searchyear and searchmonth.
     */
    private int searchday = 0;
    private int searchmonth = 0;
    private int searchyear = 0;
    /**
     * Month before the one passed to getCloudMonthFlag, so month 1 gives month 12 of the year
     * before. Used for previous-month object keys and, when ispre is true, for cache keys.
     */
    private int presearchmonth = 0;
    private int presearchyear = 0;
    /**
     * Per-day count of outstanding half-day downloads: getcloudlistwithyear sets it to 6 (two per
     * bucket), each download subtracts 1 and each bucket that is off subtracts 2, and
     * refreshcloudlist fires the listener when it reaches 0. With only the seven-day bucket on: 6,
     * minus 2, minus two downloads, minus 2, gives 0.
     */
    private int[] getlistokformonth = new int[32];//每一天从3个桶获取数据的标志
    /**
     * Same counter, used when the requested year and month are not the current ones.
     */
    private int[] pregetlistokformonth = new int[32];//每一天从3个桶获取数据的标志
    /**
     * Per-day count of outstanding archive copies, built the same way (6, minus 1 per finished or
     * skipped copy). getcloudlistwithyear blocks until it is at most 0, so playlists are read only
     * after the day's copies have ended.
     */
    private int[] archivelistokformonth = new int[32];//每一天archive 数据的标志
    /**
     * Same counter for previous-month copies, drained through decprearchivelist.
     */
    private int[] prearchivelistokformonth = new int[32];//每一天archive 数据的标志
    /**
     * Length of the previous month, so a previous-month day's age is curday+premonthdays-day. With
     * curday 2, premonthdays 30 and day 29 the age is 3, inside the 3-day window of
     * prearchivecloudreordlistwithday.
     */
    private int premonthdays = 0;
    /**
     * Used only for listing the current and the previous month respectively.
     */
    private OSSClient monthflagclient = null;
    private OSSClient premonthflagclient = null;

    /**
     * 31 clients each, indexed day-1: ossclientarr serves the hour-0 (morning) objects and
     * ossclientarrafter the hour-12 objects, for both copies and downloads. Both lists are filled
     * once by initOSS.
     */
    private ArrayList<OSSClient> ossclientarr = new ArrayList<OSSClient>();
    private ArrayList<OSSClient> ossclientarrafter = new ArrayList<OSSClient>();

    /**
     * Cached thread pool created by initClass; every copy and listing task goes through it, and
     * each submission is skipped once the pool has terminated.
     */
    public ExecutorService pool = null;
    /**
     * Receives merged current-month flags and finished playlist sets; both call sites check it for
     * null, so without a listener results are only cached.
     */
    public CloudStorageClient.HuaweiObsListener huaweiObsListener;
    public interface HuaweiObsListener{
        public void refreshcloudrecordMonthFlag(byte[] cloudrecordflag);
        public void refreshcloudrecordlistwithdaymorningarr(String morningstr, String afterstr, String weekmorningstr, String weekafterstr, String monthmorningstr,String monthafterstr, boolean morningafte, int day);
    }
    /**
     * Must be called before initOBSRequestwithdid, because initOSS needs mcontext and
     * getCloudMonthFlag needs pool. Every call refreshes today's date; until credentials are set
     * it also resets the search date to today, stores the context and starts the timer and the
     * pool.
     */
    public void initClass(Context context){
        // curday is 0 only before the first call, so this detects a day change between two calls
        // and asks the next credential refresh to reload the month flags.
        if(curday!=0&&curday != DateUtils.getDay(DateUtils.getCurrentDay()))
        {
            is_need_refresh_month_flag = true;
        }
        curday = DateUtils.getDay(DateUtils.getCurrentDay());
        Log.i("aliyunOssUtil","initobs curday:"+curday);
        curmonth = DateUtils.getMonth(DateUtils.getCurrentDay());
        curyear = DateUtils.getYear(DateUtils.getCurrentDay());

        if(isinitOBSAKSK){
            return ;
        }
        searchday = curday;
        searchmonth = curmonth;
        searchyear = curyear;
        mcontext = context;
        // The timer loops every 60 s for as long as mcontext and refreshTimerMethod stay non-null.
        new Thread(refreshTimerMethod).start();
        pool = Executors.newCachedThreadPool();
    }


    /**
     * Set it before credentials if the first month-flag result should reach the listener;
     * listObjectsByPrefix only calls it when it is non-null at merge time.
     */
    public void setHuaweiObsListener(CloudStorageClient.HuaweiObsListener aHuaweiObsListener){
        huaweiObsListener = aHuaweiObsListener;
    }


    /**
     * The first call stores did and builds all clients. Later calls replace the stored
     * credentials and push the new STS credentials into every existing client. When the day has
     * changed, they also reload the month flags.
     */
    public void initOBSRequestwithdid(String did, String aBucketname, String ak, String sk, String sec)
    {
        // Stored before the branch so both paths, the timer's readiness check and the signing
        // helpers all see the newest credentials.
        bucketname = aBucketname;
        this.ak = ak;
        this.sk = sk;
        this.securitytoken = sec;

        if(isinitOBSAKSK){
            OSSCredentialProvider credentialProvider =
                    new OSSStsTokenCredentialProvider(ak, sk, sec);
            Log.i("aliyunOssUtil","refresh ak,sk,securitytoken");
            monthflagclient.updateCredentialProvider(credentialProvider);
            premonthflagclient.updateCredentialProvider(credentialProvider);
            // 31 matches the number of client pairs initOSS creates; existing clients are updated
            // in place rather than replaced, so the per-day lists keep the same objects.
            for(int i=0;i<31;i++){
                OSSClient mClient = ossclientarr.get(i);
                if(mClient!=null)
                {
                    mClient.updateCredentialProvider(credentialProvider);
                }
                OSSClient mClient1 = ossclientarrafter.get(i);
                if(mClient1!=null)
                {
                    mClient1.updateCredentialProvider(credentialProvider);
                }
            }
            // isgetmonthflag is cleared first, otherwise getCloudMonthFlag would return at once
            // with the old flags. It reloads for curyear and curmonth as last refreshed by
            // initClass.
            if(is_need_refresh_month_flag)
            {
                is_need_refresh_month_flag = false;
                isgetmonthflag = false;
                getCloudMonthFlag(dev_uid,curyear,curmonth);
            }
            return ;

        }
        // First call: remember the device and mark setup done before building clients, so any
        // later call goes down the refresh path above.
        dev_uid = did;
        isinitOBSAKSK = true;
        initOSS(ak,sk,sec);
    }

    /**
     * Builds 64 clients, two for month listings and 31 morning/afternoon pairs, all sharing one
     * configuration with 15 s connect and socket timeouts and at most 5 concurrent requests. Then
     * starts the first month-flag load.
     */
    private void initOSS(String ak,String sk,String sec) {
        Log.i("aliyunOssUtil","initOBS start");
        /* 使用临时AKSK 以及 securitytoken */
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒。
        conf.setSocketTimeout(15 * 1000); // Socket超时，15秒。
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个

        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ak, sk, sec);

        // 创建服务客户端
        monthflagclient = new OSSClient(mcontext, endPoint, credentialProvider, conf);
        premonthflagclient = new OSSClient(mcontext, endPoint, credentialProvider, conf);
        for(int i=0;i<31;i++){
            OSSClient mClient = new OSSClient(mcontext, endPoint, credentialProvider, conf);
            ossclientarr.add(mClient);
            OSSClient mClient1 = new OSSClient(mcontext, endPoint, credentialProvider, conf);
            ossclientarrafter.add(mClient1);
        }

        getCloudMonthFlag(dev_uid,curyear,curmonth);
    }


    /**
     * Used only for logging. Each byte becomes unpadded hex, so 0/1 flag arrays print as one
     * character per byte, e.g. {1,0,1} gives '101'; bytes of 16 or more print two characters. Null
     * or empty input gives null.
     */
    private String bytesToHexString(byte[] src) {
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
     * Runs once the current month's flags are merged. Walks from today back to day 1 and, for each
     * flagged day, either submits archive copies or, when Util.isfromlogin is set, collects that
     * day's cached playlist keys so they are all deleted in one batch.
     */
    private void arvchivecloudreordlist(){
        Log.i("aliyunOssUtil","arvchivecloudreordlist start");
        boolean isrecordexist = false;
        // No flagged day means nothing to copy or clear; monthrecordflag is non-null here because
        // the merge sets it just before calling this.
        for(byte i:monthrecordflag)
        {
            if(i==1){
                isrecordexist = true;
                break;
            }
        }
        if(isrecordexist==false)
        {
            return;
        }
        // Passed on so that today only copies the halves that have started.
        int curhour= DateUtils.getCurrentHour();
        ArrayList<String> deletearr = new ArrayList<String>();
        for (int i = curday;i > 0;i--){
            try{
                // Cache keys are: bucket tag ('03', '07' or '30'), user id, device id, year,
                // two-digit month, two-digit day, then '00' for the morning or '12' for the
                // afternoon; month 5, day 7, afternoon, 3-day bucket ends in '_05_07_12'.
                String daymorningstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","03",Util.user_id,dev_uid,searchyear,searchmonth,i));
                String dayafterstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_12","03",Util.user_id,dev_uid,searchyear,searchmonth,i));
                String weekmorningstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","07",Util.user_id,dev_uid,searchyear,searchmonth,i));
                String weekafterstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_12","07",Util.user_id,dev_uid,searchyear,searchmonth,i));
                String monthmorningstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","30",Util.user_id,dev_uid,searchyear,searchmonth,i));
                String monthafterstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_12","30",Util.user_id,dev_uid,searchyear,searchmonth,i));
                // First case: no copies pending for the day, it is flagged and nothing is cached.
                // Second case: it is today, flagged, with no copies pending and isgetcurdayok
                // false, so today is archived even if a cache exists.
                if((archivelistokformonth[i-1]==0&&monthrecordflag[i-1]==1&&daymorningstr.isEmpty()&&dayafterstr.isEmpty()&&weekmorningstr.isEmpty()&&weekafterstr.isEmpty()&&monthmorningstr.isEmpty()&&monthafterstr.isEmpty())
                        ||(archivelistokformonth[i-1]==0&&i==curday&&monthrecordflag[i-1]==1&&!isgetcurdayok)){
                    archivecloudreordlistwithday(i,curhour);
                    Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "archivecloudreordlistwithday:"+i);
                }else if(Util.isfromlogin&&monthrecordflag[i-1]==1){
                    if(!daymorningstr.isEmpty()){
                        deletearr.add(String.format("%s_%s_%s_%d_%02d_%02d_00","03",Util.user_id,dev_uid,searchyear,searchmonth,i));
                    }
                    if(!dayafterstr.isEmpty()){
                        deletearr.add(String.format("%s_%s_%s_%d_%02d_%02d_12","03",Util.user_id,dev_uid,searchyear,searchmonth,i));
                    }
                    if(!weekmorningstr.isEmpty()){
                        deletearr.add(String.format("%s_%s_%s_%d_%02d_%02d_00","07",Util.user_id,dev_uid,searchyear,searchmonth,i));
                    }
                    if(!weekafterstr.isEmpty()){
                        deletearr.add(String.format("%s_%s_%s_%d_%02d_%02d_12","07",Util.user_id,dev_uid,searchyear,searchmonth,i));
                    }
                    if(!monthmorningstr.isEmpty()){
                        deletearr.add(String.format("%s_%s_%s_%d_%02d_%02d_00","30",Util.user_id,dev_uid,searchyear,searchmonth,i));
                    }
                    if(!monthafterstr.isEmpty()){
                        deletearr.add(String.format("%s_%s_%s_%d_%02d_%02d_12","30",Util.user_id,dev_uid,searchyear,searchmonth,i));
                    }

                }
            }catch (Exception e){
                // 单天出错时跳过该天
            }
        }
        // Deletion happens once per scan, after every day has been checked.
        if(deletearr.isEmpty()==false)
        {
            Log.i("aliyunOssUtil","deleteallcloudcacheForString start");
            CommUtil.deleteallcloudcacheForString(mcontext, deletearr);
            Log.i("aliyunOssUtil","deleteallcloudcacheForString end");
        }

    }

    /**
     * Sets the day's copy counter to 6 and, per bucket, submits the half-day copies or subtracts
     * what is skipped. The 3-day bucket copies when curday-day<5 and the seven-day one when
     * curday-day<9: with curday 10, day 6 qualifies for the 3-day bucket (4<5) but day 5 does not.
     * Holding the instance lock keeps copy tasks, which decrement through the synchronized
     * decarchivelist, from touching the counter before all subtractions are done.
     */
    synchronized private void archivecloudreordlistwithday(int day,int hour){
        archivelistokformonth[day-1] = 6;
        if(bucketname.contains(BUCKET_THREE_DAY)){
            if(curday-day<5)
            {
                // Past days copy both halves. For today before noon only the morning half is
                // copied and the afternoon slot is subtracted; after noon the morning is copied
                // again only when it is not cached.
                if(curday != day){
                    archivecloudreordlistwithday(day,0,BUCKET_THREE_DAY);
                    archivecloudreordlistwithday(day,12,BUCKET_THREE_DAY);
                }else{
                    if(hour<12){
                        archivecloudreordlistwithday(day,0,BUCKET_THREE_DAY);
                        archivelistokformonth[day-1]-=1;
                    }else{
                        String daymorningstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","03",Util.user_id,dev_uid,searchyear,searchmonth,day));
                        if(daymorningstr.length()==0)
                        {
                            archivecloudreordlistwithday(day,0,BUCKET_THREE_DAY);
                        }else{
                            archivelistokformonth[day-1]-=1;
                        }
                        archivecloudreordlistwithday(day,12,BUCKET_THREE_DAY);
                    }
                }
            }else{
                // Bucket in use but the day is too old for it: both halves count as done.
                archivelistokformonth[day-1]-=2;
            }

        }else{
            // Bucket not in use: both halves count as done.
            archivelistokformonth[day-1]-=2;
        }
        if(bucketname.contains(BUCKET_SEVEN_DAY)){
            // Same half-day rules as the 3-day bucket, with a window of 9 days.
            if(curday-day<9)
            {
                if(curday != day){
                    archivecloudreordlistwithday(day,0,BUCKET_SEVEN_DAY);
                    archivecloudreordlistwithday(day,12,BUCKET_SEVEN_DAY);
                }else{
                    if(hour<12){
                        archivecloudreordlistwithday(day,0,BUCKET_SEVEN_DAY);
                        archivelistokformonth[day-1]-=1;
                    }else{
                        String weekmorningstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","07",Util.user_id,dev_uid,searchyear,searchmonth,day));
                        if(weekmorningstr.length()==0)
                        {
                            archivecloudreordlistwithday(day,0,BUCKET_SEVEN_DAY);
                        }else{
                            archivelistokformonth[day-1]-=1;
                        }
                        archivecloudreordlistwithday(day,12,BUCKET_SEVEN_DAY);
                    }
                }
            }else{
                archivelistokformonth[day-1]-=2;
            }
        }else{
            archivelistokformonth[day-1]-=2;
        }
        if(bucketname.contains(BUCKET_MONTH_DAY)){
            // No age check for the month bucket: any day of the searched month is copied.
            if(curday != day){
                archivecloudreordlistwithday(day,0,BUCKET_MONTH_DAY);
                archivecloudreordlistwithday(day,12,BUCKET_MONTH_DAY);
            }else{
                if(hour<12){
                    archivecloudreordlistwithday(day,0,BUCKET_MONTH_DAY);
                    archivelistokformonth[day-1]-=1;
                }else{
                    String monthmorningstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","30",Util.user_id,dev_uid,searchyear,searchmonth,day));
                    if(monthmorningstr.length()==0)
                    {
                        archivecloudreordlistwithday(day,0,BUCKET_MONTH_DAY);
                    }else{
                        archivelistokformonth[day-1]-=1;
                    }
                    archivecloudreordlistwithday(day,12,BUCKET_MONTH_DAY);
                }
            }

        }else{
            archivelistokformonth[day-1]-=2;
        }
    }
    /**
     * Submits one copy inside bucket name, from '<dev>/<user>/<year><MM>/<DD>/<HH>/HH0000.m3u8' to
     * 'PLAYHH0000.m3u8' in the same folder, giving the new object the HLS MIME type. Month 5, day
     * 7, hour 12 gives a key ending '05/07/12/PLAY120000.m3u8' after the year digits.
     */
    private void archivecloudreordlistwithday(int day,int hour,String name){
        Log.i("aliyunOssUtil","archivecloudreordlistwithday:"+day+"hour:"+hour+"name:"+name);
        if(!pool.isTerminated()){
            pool.submit(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception{
                    String dstObjectKey = null;
                    dstObjectKey = String.format("%s/%s/%d%02d/%02d/%02d/PLAY%02d0000.m3u8", dev_uid, Util.user_id, searchyear, searchmonth, day,hour,hour);
                    String sourceobjkey = String.format("%s/%s/%d%02d/%02d/%02d/%02d0000.m3u8", dev_uid, Util.user_id, searchyear, searchmonth, day,hour,hour);
                    // Picks the day's morning or afternoon client, so the two halves of one day go
                    // through different clients.
                    OSSClient mClient = (hour==0)?ossclientarr.get(day-1):ossclientarrafter.get(day-1);
                    CopyObjectRequest copyRequest = new CopyObjectRequest(name, sourceobjkey, name, dstObjectKey);
                    // 设置新文件的文件头
                    ObjectMetadata newObjectMetadata = new ObjectMetadata();
                    newObjectMetadata.setContentType("application/vnd.apple.mpegurl");
                    copyRequest.setNewObjectMetadata(newObjectMetadata);
                    try {
                        // Each of the three outcomes (non-200, 200, exception) calls
                        // decarchivelist once, so the counter falls by one per submitted copy.
                        CopyObjectResult result = mClient.copyObject(copyRequest);
                        if(result.getStatusCode()!=200) {
                            decarchivelist(day);
                            Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "archivecloudreordlistwithday error:"+day+"time:"+archivelistokformonth[day-1]);
                        }else {
                            decarchivelist(day);
                            // During a timer pass, a successful copy for today marks today in
                            // monthrecordflag in place.
                            if(isrefresh && (day==curday) && monthrecordflag!=null){
                                monthrecordflag[day-1] = 1;
                            }
                            Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "archivecloudreordlistwithday resp:"+day+"time:"+archivelistokformonth[day-1]+"-"+name);
                        }
                    } catch (Exception e) {
                        // 发生异常
                        decarchivelist(day);
                        Log.i("aliyunOssUtil","archivecloudreordlistwithday error2:"+day+"time:"+archivelistokformonth[day-1]);
                    }
                    // isrefresh is cleared once today's copy counter reaches 0.
                    if(isrefresh&&(day==curday)){
                        if( archivelistokformonth[day-1]==0){
                            isrefresh = false;
                        }
                        Log.i("aliyunOssUtil","refreshTimerMethod monthrecordflag:" + bytesToHexString(monthrecordflag));
                    }
                    return 0;
                }
            });
        }
    }
    /**
     * Every 60 s, while credentials are present, Util.valid_time (compared in epoch seconds) has
     * not passed and curday is still today, recopies today's current half in each subscribed
     * bucket, so the PLAY copy is refreshed from its source each minute. After a day change,
     * passes are skipped until initClass refreshes curday; the recheck under the lock covers a
     * change between the two checks.
     */
    public Runnable refreshTimerMethod = new Runnable() {
        @Override
        public void run() {
            Log.i("aliyunOssUtil", "refreshTimerMethod start");
            while (mcontext != null&&refreshTimerMethod != null) {
                try {
                    // Sleeps first, so the first pass comes a minute after the thread starts; an
                    // interrupt only shortens one wait.
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked again after the sleep so a context cleared during it ends the loop
                // without running a pass.
                if(mcontext == null||refreshTimerMethod == null){
                    Log.i("aliyunOssUtil", "refreshTimerMethod 退出");
                    break;
                }
                // Credentials arrive through initOBSRequestwithdid, which may come well after
                // initClass started this thread.
                if (ak == null || sk == null || securitytoken == null || bucketname == null) {
                    Log.i("aliyunOssUtil", "refreshTimerMethod error :not initobs--did" + dev_uid);
                    continue;
                }
                Log.i("aliyunOssUtil", "refreshTimerMethod start archive:" + dev_uid);
                if ((System.currentTimeMillis()/1000)> Util.valid_time
                        || curday!= DateUtils.getDay(DateUtils.getCurrentDay())) {
                    Log.i("aliyunOssUtil", "refreshTimerMethod wait refresh valid_time");
                    continue;
                }
                // Before 12 the hour-0 playlist is copied, from 12 on the hour-12 one.
                int curhour= DateUtils.getCurrentHour();
                // Set before any copy is submitted, so results of this pass update monthrecordflag.
                isrefresh = true;
                // Same lock as archivecloudreordlistwithday and decarchivelist, so copies
                // submitted here cannot decrement today's counter before its subtractions finish.
                synchronized (AliyunOssUtil.this) {
                if(curday != DateUtils.getDay(DateUtils.getCurrentDay())){
                    curyear = DateUtils.getYear(DateUtils.getCurrentDay());
                    curmonth = DateUtils.getMonth(DateUtils.getCurrentDay());
                    curday = DateUtils.getDay(DateUtils.getCurrentDay());
                    // Per bucket: one submitted copy plus 1 subtracted for the other half, or 2
                    // subtracted when the bucket is off. With all three buckets on, 6-3 leaves 3,
                    // drained by the three copy tasks.
                    archivelistokformonth[curday-1] = 6;
                    if(bucketname.contains(BUCKET_THREE_DAY)){
                        if(curhour<12){
                            archivecloudreordlistwithday(curday,0,BUCKET_THREE_DAY);
                            archivelistokformonth[curday-1]-=1;
                        }else{
                            archivecloudreordlistwithday(curday,12,BUCKET_THREE_DAY);
                            archivelistokformonth[curday-1]-=1;
                        }
                    }else{
                        archivelistokformonth[curday-1]-=2;
                    }
                    if(bucketname.contains(BUCKET_SEVEN_DAY)){
                        if(curhour<12){
                            archivecloudreordlistwithday(curday,0,BUCKET_SEVEN_DAY);
                            archivelistokformonth[curday-1]-=1;
                        }else{
                            archivecloudreordlistwithday(curday,12,BUCKET_SEVEN_DAY);
                            archivelistokformonth[curday-1]-=1;
                        }
                    }else{
                        archivelistokformonth[curday-1]-=2;
                    }

                    if(bucketname.contains(BUCKET_MONTH_DAY)){
                        if(curhour<12){
                            archivecloudreordlistwithday(curday,0,BUCKET_MONTH_DAY);
                            archivelistokformonth[curday-1]-=1;
                        }else{
                            archivecloudreordlistwithday(curday,12,BUCKET_MONTH_DAY);
                            archivelistokformonth[curday-1]-=1;
                        }
                    }else{
                        archivelistokformonth[curday-1]-=2;
                    }

                }else{

                    // Usual path: the same bookkeeping for today without advancing the date.
                    archivelistokformonth[curday-1] = 6;
                    if(bucketname.contains(BUCKET_THREE_DAY)){
                        if(curhour<12){
                            archivecloudreordlistwithday(curday,0,BUCKET_THREE_DAY);
                            archivelistokformonth[curday-1]-=1;
                        }else{
                            archivecloudreordlistwithday(curday,12,BUCKET_THREE_DAY);
                            archivelistokformonth[curday-1]-=1;
                        }
                    }else{
                        archivelistokformonth[curday-1]-=2;
                    }
                    if(bucketname.contains(BUCKET_SEVEN_DAY)){
                        if(curhour<12){
                            archivecloudreordlistwithday(curday,0,BUCKET_SEVEN_DAY);
                            archivelistokformonth[curday-1]-=1;
                        }else{
                            archivecloudreordlistwithday(curday,12,BUCKET_SEVEN_DAY);
                            archivelistokformonth[curday-1]-=1;
                        }
                    }else{
                        archivelistokformonth[curday-1]-=2;
                    }
                    if(bucketname.contains(BUCKET_MONTH_DAY)){
                        if(curhour<12){
                            archivecloudreordlistwithday(curday,0,BUCKET_MONTH_DAY);
                            archivelistokformonth[curday-1]-=1;
                        }else{
                            archivecloudreordlistwithday(curday,12,BUCKET_MONTH_DAY);
                            archivelistokformonth[curday-1]-=1;
                        }
                    }else{
                        archivelistokformonth[curday-1]-=2;
                    }
                }
                }
            }
        }
    };

    /**
     * Previous-month counterpart of arvchivecloudreordlist, called with days as that month's
     * length and lastday 1, so every day is checked. Flagged days with no cache and no pending
     * copies get copies; otherwise, with Util.isfromlogin set, flagged days' cached entries are
     * removed through CommUtil.predeleteallcloudcacheForString. There is no today case here.
     */
    private void prearvchivecloudreordlist(int days,int lastday){
        boolean isrecordexist = false;
        for(byte i:premonthrecordflag)
        {
            if(i==1){
                isrecordexist = true;
                break;
            }
        }
        if(isrecordexist==false)
        {
            return;
        }
        ArrayList<String> deletearr = new ArrayList<String>();
        for(int i=lastday;i<=days;i++){
            // Keys use presearchyear and presearchmonth, matching what the downloads write when
            // ispre is true.
            String predaymorningstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","03",Util.user_id,dev_uid,presearchyear,presearchmonth,i));
            String predayafterstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_12","03",Util.user_id,dev_uid,presearchyear,presearchmonth,i));
            String preweekmorningstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","07",Util.user_id,dev_uid,presearchyear,presearchmonth,i));
            String preweekafterstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_12","07",Util.user_id,dev_uid,presearchyear,presearchmonth,i));
            String premonthmorningstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","30",Util.user_id,dev_uid,presearchyear,presearchmonth,i));
            String premonthafterstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_12","30",Util.user_id,dev_uid,presearchyear,presearchmonth,i));

            if(prearchivelistokformonth[i-1]==0&&premonthrecordflag[i-1]==1&&predaymorningstr.length()==0&&predayafterstr.length()==0&&preweekmorningstr.length()==0&&preweekafterstr.length()==0&&premonthmorningstr.length()==0&&premonthafterstr.length()==0){
                prearchivecloudreordlistwithday(i);
            }else if(Util.isfromlogin&&premonthrecordflag[i-1]==1){
                if(predaymorningstr.length()>0){
                    deletearr.add(String.format("%s_%s_%s_%d_%02d_%02d_00","03",Util.user_id,dev_uid,presearchyear,presearchmonth,i));
                }
                if(predayafterstr.length()>0){
                    deletearr.add(String.format("%s_%s_%s_%d_%02d_%02d_12","03",Util.user_id,dev_uid,presearchyear,presearchmonth,i));
                }
                if(preweekmorningstr.length()>0){
                    deletearr.add(String.format("%s_%s_%s_%d_%02d_%02d_00","07",Util.user_id,dev_uid,presearchyear,presearchmonth,i));
                }
                if(preweekafterstr.length()>0){
                    deletearr.add(String.format("%s_%s_%s_%d_%02d_%02d_12","07",Util.user_id,dev_uid,presearchyear,presearchmonth,i));
                }
                if(premonthmorningstr.length()>0){
                    deletearr.add(String.format("%s_%s_%s_%d_%02d_%02d_00","30",Util.user_id,dev_uid,presearchyear,presearchmonth,i));
                }
                if(premonthafterstr.length()>0){
                    deletearr.add(String.format("%s_%s_%s_%d_%02d_%02d_12","30",Util.user_id,dev_uid,presearchyear,presearchmonth,i));
                }
            }
        }
        if(deletearr.size()>0)
        {
            Log.i("aliyunOssUtil","predeleteallcloudcacheForString start");
            CommUtil.predeleteallcloudcacheForString(mcontext, deletearr);
            Log.i("aliyunOssUtil","predeleteallcloudcacheForString end");
        }

    }
    /**
     * Sets the day's counter to 6 and submits both halves per bucket, using age
     * curday+premonthdays-day: below 4 for the 3-day bucket, below 8 for the seven-day bucket, no
     * limit for the month bucket. With curday 3, a 31-day previous month and day 31 the age is 3,
     * so all three copy; day 28 gives 6, so only seven-day and month copy.
     */
    private void prearchivecloudreordlistwithday(int day){
        prearchivelistokformonth[day-1] = 6;
        if(bucketname.contains(BUCKET_THREE_DAY)){
            if(curday+premonthdays-day<4)
            {
                prearchivecloudreordlistwithday(day,0,BUCKET_THREE_DAY);
                prearchivecloudreordlistwithday(day,12, BUCKET_THREE_DAY);
            }else{
                prearchivelistokformonth[day-1]-=2;
            }

        }else{
            prearchivelistokformonth[day-1]-=2;
        }
        if(bucketname.contains(BUCKET_SEVEN_DAY)){
            if(curday+premonthdays-day<8)
            {
                prearchivecloudreordlistwithday(day,0,BUCKET_SEVEN_DAY);
                prearchivecloudreordlistwithday(day,12,BUCKET_SEVEN_DAY);
            }else{
                prearchivelistokformonth[day-1]-=2;
            }

        }else{
            prearchivelistokformonth[day-1]-=2;
        }
        if(bucketname.contains(BUCKET_MONTH_DAY)){
            prearchivecloudreordlistwithday(day,0,BUCKET_MONTH_DAY);
            prearchivecloudreordlistwithday(day,12,BUCKET_MONTH_DAY);
        }else{

            prearchivelistokformonth[day-1]-=2;
        }
    }
    /**
     * Same copy as the current-month version on presearchyear/presearchmonth keys, with the bucket
     * passed in as bucketname; each outcome calls decprearchivelist once and no flags are changed.
     */
    private void prearchivecloudreordlistwithday(int day,int hour,String bucketname){
        if(!pool.isTerminated()){
            pool.submit(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception{
                    String dstObjectKey = null;
                    dstObjectKey = String.format("%s/%s/%d%02d/%02d/%02d/PLAY%02d0000.m3u8", dev_uid, Util.user_id, presearchyear, presearchmonth, day,hour,hour);
                    OSSClient mClient = (hour==0)?ossclientarr.get(day-1):ossclientarrafter.get(day-1);
                    String sourceobjkey = String.format("%s/%s/%d%02d/%02d/%02d/%02d0000.m3u8", dev_uid, Util.user_id, presearchyear, presearchmonth, day,hour,hour);
                    CopyObjectRequest copyRequest = new CopyObjectRequest(bucketname, sourceobjkey, bucketname, dstObjectKey);
                    // 设置新文件的文件头
                    ObjectMetadata newObjectMetadata = new ObjectMetadata();
                    newObjectMetadata.setContentType("application/vnd.apple.mpegurl");
                    copyRequest.setNewObjectMetadata(newObjectMetadata);
                    try {
                        CopyObjectResult result = mClient.copyObject(copyRequest);
                        if(result.getStatusCode()!=200) {
                            decprearchivelist(day);
                            Log.i("aliyunOssUtil","devid:" + dev_uid + "--" + "prearchivecloudreordlistwithday error:"+day);
                        }else {
                            Log.i("aliyunOssUtil","devid:" + dev_uid + "--" + "prearchivecloudreordlistwithday resp:"+day);
                            decprearchivelist(day);
                        }
                    } catch (Exception e) {
                        // 发生异常
                        decprearchivelist(day);
                        Log.i("aliyunOssUtil","devid:" + dev_uid + "--" + "prearchivecloudreordlistwithday error:"+day);
                    }
                    return 0;
                }
            });
        }
    }


    /**
     * Returns at once when the current month is already loaded. Otherwise submits one task per
     * bucket, for all three whatever bucketname holds; each task lists this month and then, only
     * if that returned 200, the previous month.
     */
    private void getCloudMonthFlag(final String did,final int year,final int month)
    {
        Log.i("aliyunOssUtil", "getCloudMonthFlag start");
        if(isgetmonthflag){
            return;
        }
        // Both counters are reset together because every task feeds both merges.
        getmonthflagtime = 3;
        pregetmonthflagtime = 3;
        if(!pool.isTerminated()){
            pool.submit(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception{
                    getCloudMonthFlag(did,BUCKET_THREE_DAY,year,month);
                    return 0;
                }
            });
        }
        if(!pool.isTerminated()){
            pool.submit(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception{
                    getCloudMonthFlag(did,BUCKET_SEVEN_DAY,year,month);
                    return 0;
                }
            });
        }
        if(!pool.isTerminated()){
            pool.submit(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception{
                    getCloudMonthFlag(did,BUCKET_MONTH_DAY,year,month);
                    return 0;
                }
            });
        }


    }
    /**
     * Lists with delimiter '/' under '<dev>/<user>/<year><MM>/', so the common prefixes are the
     * day folders. A non-200 clears isgetmonthflag and skips the previous month; a 200 hands the
     * prefixes to listObjectsByPrefix, derives the previous month and lists it through
     * premonthflagclient.
     */
    private void getCloudMonthFlag(String did,String name,int year,int month)
    {
        final String dev_uid = did;
        final String bucketname = name;
        try {

            ListObjectsRequest listObjectsRequest = new ListObjectsRequest(bucketname);
            listObjectsRequest.setDelimiter("/");
            String dstObjectKey = null;
            dstObjectKey = String.format("%s/%s/%d%02d/", dev_uid, Util.user_id,year,month);
            listObjectsRequest.setPrefix(dstObjectKey);
            ListObjectsResult result = monthflagclient.listObjects(listObjectsRequest);
            if(result.getStatusCode()==200){
                listObjectsByPrefix(listObjectsRequest,result,dstObjectKey);
                //pre month
                if(month==1){
                    presearchyear = year-1;
                    presearchmonth = 12;
                }else{
                    presearchyear = year;
                    presearchmonth = month-1;
                }
                // premonthdays feeds the age formula in prearchivecloudreordlistwithday.
                premonthdays = DateUtils.getThisMonthDays(String.format("%d-%02d-%02d", presearchyear,presearchmonth, 1));
                ListObjectsRequest prelistObjectsRequest = new ListObjectsRequest(bucketname);
                prelistObjectsRequest.setDelimiter("/");
                String predstObjectKey = String.format("%s/%s/%d%02d/", dev_uid, Util.user_id,presearchyear,presearchmonth);
                prelistObjectsRequest.setPrefix(predstObjectKey);
                ListObjectsResult preresult = premonthflagclient.listObjects(prelistObjectsRequest);
                if(preresult.getStatusCode()==200){
                    prelistObjectsByPrefix(prelistObjectsRequest,preresult,predstObjectKey);
                }else{
                    Log.i("aliyunOssUtil", "preresult.getStatusCode():" + preresult.getStatusCode());
                    preisgetmonthflag = false;
                }

            }else{
                Log.i("aliyunOssUtil", "result.getStatusCode():" + result.getStatusCode());
                isgetmonthflag = false;
            }
        }catch (Exception e){
            Log.i("aliyunOssUtil", "ListObjectsRequest Exception:" + e.toString());
            isgetmonthflag = false;
        }
    }


    /**
     * Turns one bucket's day folders into a 32-byte flag array, keeping a day between 1 and the
     * current calendar month's length whose curday-day is below the bucket's window (4, 8, or
     * month length + 1). With curday 10, the 3-day bucket keeps days 7 to 10 and drops day 6; days
     * after today also pass. Synchronized so the three bucket tasks update their arrays and the
     * shared counter one at a time.
     */
    synchronized private void listObjectsByPrefix(ListObjectsRequest listObjectsRequest,ListObjectsResult result, String absdstObjectKey) {
        int dayofmonth = DateUtils.getThisMonthDays(DateUtils.getCurrentDay());
        byte[] tempmonthflag = new byte[32];
        int checktype = 0;
        if(listObjectsRequest.getBucketName().equals(BUCKET_THREE_DAY)){
            checktype = 4;
        }else if(listObjectsRequest.getBucketName().equals(BUCKET_SEVEN_DAY)){
            checktype = 8;
        }else if(listObjectsRequest.getBucketName().equals(BUCKET_MONTH_DAY)){
            checktype = dayofmonth+1;
        }
        for(String temp :result.getCommonPrefixes()) {
            if(temp!=null)
            {
                // A folder like '<prefix>07/' becomes '07' and then 7; a non-numeric folder name
                // throws NumberFormatException, which skips this bucket's decrement and reaches
                // the catch in the caller.
                int day = Integer.parseInt(temp.replace(absdstObjectKey,"").replace("/",""));
                if(day>0&&day<=dayofmonth&&(curday-day<checktype)){
                    tempmonthflag[day-1]= 1;
                }
            }

        }
        if(listObjectsRequest.getBucketName().equals(BUCKET_THREE_DAY)){
            daybucketmonthrecordflag = tempmonthflag;
            Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + " daybucketmonthrecordflag:" + bytesToHexString(daybucketmonthrecordflag));
        }else if(listObjectsRequest.getBucketName().equals(BUCKET_SEVEN_DAY)){
            weekbucketmonthrecordflag = tempmonthflag;
            Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "weekbucketmonthrecordflag:" + bytesToHexString(weekbucketmonthrecordflag));
        }else if(listObjectsRequest.getBucketName().contains(BUCKET_MONTH_DAY)){
            monthbucketmonthrecordflag = tempmonthflag;
            Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "monthbucketmonthrecordflag:" + bytesToHexString(monthbucketmonthrecordflag));
        }
        getmonthflagtime--;
        if(getmonthflagtime == 0){

            // The merged array is the 3-day array itself, overwritten in place with the OR of the
            // three buckets for each day of the month; entries past the month length stay 0
            // because those days fail the range test.
            monthrecordflag = daybucketmonthrecordflag;
            for (int i = 0; i < dayofmonth; i++){
                monthrecordflag[i] = (byte) (((daybucketmonthrecordflag[i]==1)||(weekbucketmonthrecordflag[i]==1)||(monthbucketmonthrecordflag[i]==1))?1:0);
            }
            isgetmonthflag = true;
            if(huaweiObsListener!=null){
                huaweiObsListener.refreshcloudrecordMonthFlag(monthrecordflag);
            }
            Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "monthrecordflag:" + bytesToHexString(monthrecordflag));
            // Archive copies start only after the listener has the merged flags.
            arvchivecloudreordlist();
        }else{
            Log.i("aliyunOssUtil","getmonthflagtime error:" + getmonthflagtime);
        }

    }

    /**
     * Previous-month version: keeps a day only when it is above dayofmonth-checktype, with
     * dayofmonth that month's length. For a 30-day month the 3-day bucket keeps days 27 to 30 and
     * the seven-day bucket 23 to 30; for the month bucket checktype is dayofmonth+1-curday, which
     * reduces to day >= curday. The listener is not told; the merge leads straight to the
     * previous-month archive scan.
     */
    synchronized private void prelistObjectsByPrefix(ListObjectsRequest listObjectsRequest,ListObjectsResult result, String absdstObjectKey) {
        int dayofmonth = DateUtils.getuniqueMonthDays(String.format("%d-%02d-%02d", presearchyear,presearchmonth, 1));
        byte[] tempmonthflag = new byte[32];
        int checktype = 0;
        if(listObjectsRequest.getBucketName().equals(BUCKET_THREE_DAY)){
            checktype = 4;
        }else if(listObjectsRequest.getBucketName().equals(BUCKET_SEVEN_DAY)){
            checktype = 8;
        }else if(listObjectsRequest.getBucketName().equals(BUCKET_MONTH_DAY)){
            checktype = dayofmonth+1-curday;
        }
        for(String temp :result.getCommonPrefixes()) {
            if(temp!=null)
            {
                int day = Integer.parseInt(temp.replace(absdstObjectKey,"").replace("/",""));
                if(day>dayofmonth-checktype&&day<=dayofmonth){
                    tempmonthflag[day-1]= 1;
                }
            }

        }
        if(listObjectsRequest.getBucketName().equals(BUCKET_THREE_DAY)){
            predaybucketmonthrecordflag = tempmonthflag;
            Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + " predaybucketmonthrecordflag:" + bytesToHexString(predaybucketmonthrecordflag));
        }else if(listObjectsRequest.getBucketName().equals(BUCKET_SEVEN_DAY)){
            preweekbucketmonthrecordflag = tempmonthflag;
            Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "preweekbucketmonthrecordflag:" + bytesToHexString(preweekbucketmonthrecordflag));
        }else if(listObjectsRequest.getBucketName().contains(BUCKET_MONTH_DAY)){
            premonthbucketmonthrecordflag = tempmonthflag;
            Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "premonthbucketmonthrecordflag:" + bytesToHexString(premonthbucketmonthrecordflag));
        }
        pregetmonthflagtime--;
        if(pregetmonthflagtime == 0) {
            // Same in-place merge as for the current month: premonthrecordflag becomes the 3-day
            // array itself.
            premonthrecordflag = predaybucketmonthrecordflag;

            for (int i = 0; i < dayofmonth; i++) {
                premonthrecordflag[i] = (byte) (((predaybucketmonthrecordflag[i] == 1) || (preweekbucketmonthrecordflag[i] == 1) || (premonthbucketmonthrecordflag[i] == 1)) ? 1 : 0);
            }
            preisgetmonthflag = true;
            Log.i("aliyunOssUtil", "dev:" + dev_uid + "days:" + dayofmonth + "lastday:" + (dayofmonth-checktype) + "--" + "premonthrecordflag:" + bytesToHexString(premonthrecordflag));
            // The scan covers every day of the month; only flagged days are copied.
            prearvchivecloudreordlist(dayofmonth,1);
        }
    }
    /**
     * Downloads the day's morning PLAY playlist from the given bucket on the calling thread. If
     * the text already has #EXT-X-ENDLIST it is kept; otherwise the tag is appended and the object
     * is uploaded back. The text goes to daymorningstr and, unless the day is today of the current
     * month, to the cache; the day's counter then drops by one and refreshcloudlist checks whether
     * all six halves are done.
     */
    private void getCloudlistfor3daymorning(final int day,String m3u8Str,String bucketname,OSSClient mClient,boolean ispre){
        GetObjectRequest getObjectRequest = new GetObjectRequest(bucketname, m3u8Str);
        Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "day上午 下载m3u8 getObject start day:"+day);
        InputStream objectContent = null;
        try {
            GetObjectResult result = mClient.getObject(getObjectRequest);
            if(result!=null){
                objectContent = result.getObjectContent();//获得文件输入流
                if(objectContent!=null){
                    // The whole object is read in 1 KB chunks before its text is examined.
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    while ((len = objectContent.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "day上午 下载m3u8 getObject end day:"+day+"length:"+outStream.size());
                    String endstr ="#EXT-X-ENDLIST";
                    // Today's playlist is not cached here, and getcloudlistwithyear downloads
                    // today regardless of the cache, so today is fetched fresh on each request.
                    boolean iscur = false;
                    if(curyear == searchyear && curmonth == searchmonth &&curday == day ){
                        iscur = true;
                    }
                    String m3u8 = outStream.toString("UTF-8");
                    if(m3u8.contains(endstr)){
                        daymorningstr = m3u8;
                        if(iscur == false){
                            // ispre picks the previous-month date parts, so the key matches what
                            // prearvchivecloudreordlist and getcloudlistwithyear read.
                            Util.saveSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","03",Util.user_id,dev_uid,(ispre?presearchyear:searchyear),(ispre?presearchmonth:searchmonth),day),daymorningstr);
                        }
                        if(ispre){
                            pregetlistokformonth[day-1]--;
                        }else{
                            getlistokformonth[day-1]--;
                        }
                        refreshcloudlist(day);
                        return;
                    }else{
                        Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "day上午 上传m3u8 end day:"+day+"length:"+outStream.size());
                        // The end tag is appended right after the last byte read, and the result
                        // replaces the object in the bucket.
                        outStream.write(endstr.getBytes());
                        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketname, m3u8Str,outStream.toByteArray());
                        ObjectMetadata newObjectMetadata = new ObjectMetadata();
                        newObjectMetadata.setContentType("application/vnd.apple.mpegurl");
                        putObjectRequest.setMetadata(newObjectMetadata);
                        PutObjectResult rsp = mClient.putObject(putObjectRequest);
                        // Only a 200 upload stores the text and counts this half as done.
                        if(rsp.getStatusCode()==200){
                            Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "day上午 上传m3u8 end day:"+day+"length:"+outStream.size());
                            daymorningstr = outStream.toString("UTF-8");
                            if(iscur == false){
                                Util.saveSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","03",Util.user_id,dev_uid,(ispre?presearchyear:searchyear),(ispre?presearchmonth:searchmonth),day),daymorningstr);
                            }
                            if(ispre){
                                pregetlistokformonth[day-1]--;
                            }else{
                                getlistokformonth[day-1]--;
                            }
                            refreshcloudlist(day);
                        }
                    }
                    outStream.close();
                    objectContent.close();
                }else{
                    // No body: the half counts as done with daymorningstr left empty.
                    if(ispre){
                        pregetlistokformonth[day-1]--;
                    }else{
                        getlistokformonth[day-1]--;
                    }
                    refreshcloudlist(day);
                }

            }else{

                if(ispre){
                    pregetlistokformonth[day-1]--;
                }else{
                    getlistokformonth[day-1]--;
                }
                refreshcloudlist(day);
            }
        } catch (Exception e) {
            // A failure from the SDK call or the read also counts the half as done, so the
            // listener can still fire with this string empty.
            if(ispre){
                pregetlistokformonth[day-1]--;
            }else {
                getlistokformonth[day - 1]--;
            }
            refreshcloudlist(day);
            e.printStackTrace();
        } finally {
            closeStream(objectContent);
        }
    }
    /**
     * Same download, end-tag and cache steps for the seven-day bucket's morning playlist, writing
     * weekmorningstr under cache tag '07'; this one also logs the full playlist text.
     */
    private void getCloudlistforweekmorning(final int day,String m3u8Str,String bucketname,OSSClient mClient,boolean ispre){
        GetObjectRequest getObjectRequest = new GetObjectRequest(bucketname, m3u8Str);
        Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "week上午 下载m3u8 getObject start day:"+day);
        InputStream objectContent = null;
        try {
            GetObjectResult result = mClient.getObject(getObjectRequest);
            if(result!=null){
                objectContent = result.getObjectContent();//获得文件输入流
                if(objectContent!=null){
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    while ((len = objectContent.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "week上午 下载m3u8 getObject end day:"+day+"length:"+outStream.size());
                    String endstr ="#EXT-X-ENDLIST";
                    boolean iscur = false;
                    if(curyear == searchyear && curmonth == searchmonth &&curday == day ){
                        iscur = true;
                    }
                    String m3u8 = outStream.toString("UTF-8");
                    Log.i("aliyunOssUtil","m3u8datastr:" + m3u8);
                    if(m3u8.contains(endstr)){
                        weekmorningstr = m3u8;
                        if(iscur == false){
                            Util.saveSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","07",Util.user_id,dev_uid,(ispre?presearchyear:searchyear),(ispre?presearchmonth:searchmonth),day),weekmorningstr);
                        }
                        if(ispre){
                            pregetlistokformonth[day-1]--;
                        }else{
                            getlistokformonth[day-1]--;
                        }
                        refreshcloudlist(day);
                        return;
                    }else{
                        outStream.write(endstr.getBytes());
                        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketname, m3u8Str,outStream.toByteArray());
                        ObjectMetadata newObjectMetadata = new ObjectMetadata();
                        newObjectMetadata.setContentType("application/vnd.apple.mpegurl");
                        putObjectRequest.setMetadata(newObjectMetadata);
                        PutObjectResult rsp = mClient.putObject(putObjectRequest);
                        if(rsp.getStatusCode()==200){
                            Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "week上午 上传m3u8 end day:"+day+"length:"+outStream.size());
                            weekmorningstr = outStream.toString("UTF-8");
                            if(iscur == false){
                                Util.saveSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","07",Util.user_id,dev_uid,(ispre?presearchyear:searchyear),(ispre?presearchmonth:searchmonth),day),weekmorningstr);
                            }
                            if(ispre){
                                pregetlistokformonth[day-1]--;
                            }else{
                                getlistokformonth[day-1]--;
                            }
                            refreshcloudlist(day);
                        }
                    }
                    outStream.close();
                    objectContent.close();
                }else{
                    if(ispre){
                        pregetlistokformonth[day-1]--;
                    }else{
                        getlistokformonth[day-1]--;
                    }
                    refreshcloudlist(day);
                }
            }else{
                if(ispre){
                    pregetlistokformonth[day-1]--;
                }else {
                    getlistokformonth[day - 1]--;
                }
                refreshcloudlist(day);
            }
        } catch (Exception e) {
            if(ispre){
                pregetlistokformonth[day-1]--;
            }else {
                getlistokformonth[day - 1]--;
            }
            refreshcloudlist(day);
            e.printStackTrace();
        } finally {
            closeStream(objectContent);
        }
    }
    /**
     * Same steps for the month bucket's morning playlist, writing monthmorningstr under cache tag
     * '30'.
     */
    private void getCloudlistformonthmorning(final int day,String m3u8Str,String bucketname,OSSClient mClient,boolean ispre){
        GetObjectRequest getObjectRequest = new GetObjectRequest(bucketname, m3u8Str);
        Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "month上午 下载m3u8 getObject start day:"+day);
        InputStream objectContent = null;
        try {
            GetObjectResult result = mClient.getObject(getObjectRequest);
            if(result!=null){
                objectContent = result.getObjectContent();//获得文件输入流
                if(objectContent!=null){
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    while ((len = objectContent.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "month上午 下载m3u8 getObject end day:"+day+"length:"+outStream.size());
                    String endstr ="#EXT-X-ENDLIST";
                    boolean iscur = false;
                    if(curyear == searchyear && curmonth == searchmonth &&curday == day ){
                        iscur = true;
                    }
                    String m3u8 = outStream.toString("UTF-8");
                    if(m3u8.contains(endstr)){
                        monthmorningstr = m3u8;
                        if(iscur == false){
                            Util.saveSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","30",Util.user_id,dev_uid,(ispre?presearchyear:searchyear),(ispre?presearchmonth:searchmonth),day),monthmorningstr);
                        }
                        if(ispre){
                            pregetlistokformonth[day-1]--;
                        }else{
                            getlistokformonth[day-1]--;
                        }
                        refreshcloudlist(day);
                        return;
                    }else{
                        outStream.write(endstr.getBytes());
                        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketname, m3u8Str,outStream.toByteArray());
                        ObjectMetadata newObjectMetadata = new ObjectMetadata();
                        newObjectMetadata.setContentType("application/vnd.apple.mpegurl");
                        putObjectRequest.setMetadata(newObjectMetadata);
                        PutObjectResult rsp = mClient.putObject(putObjectRequest);
                        if(rsp.getStatusCode()==200){
                            Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "month上午 上传m3u8 end day:"+day+"length:"+outStream.size());
                            monthmorningstr = outStream.toString("UTF-8");
                            if(iscur == false){
                                Util.saveSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","30",Util.user_id,dev_uid,(ispre?presearchyear:searchyear),(ispre?presearchmonth:searchmonth),day),monthmorningstr);
                            }
                            if(ispre){
                                pregetlistokformonth[day-1]--;
                            }else{
                                getlistokformonth[day-1]--;
                            }
                            refreshcloudlist(day);
                        }
                    }
                    outStream.close();
                    objectContent.close();
                }else{
                    if(ispre){
                        pregetlistokformonth[day-1]--;
                    }else{
                        getlistokformonth[day-1]--;
                    }
                    refreshcloudlist(day);
                }
            }else{
                if(ispre){
                    pregetlistokformonth[day-1]--;
                }else {
                    getlistokformonth[day - 1]--;
                }
                refreshcloudlist(day);
            }
        } catch (Exception e) {
            if(ispre){
                pregetlistokformonth[day-1]--;
            }else {
                getlistokformonth[day - 1]--;
            }
            refreshcloudlist(day);
        } finally {
            closeStream(objectContent);
        }
    }

    /**
     * Same steps for the 3-day bucket's afternoon (hour 12) playlist, writing dayafterstr under
     * the '_12' cache key; getcloudlistwithyear passes the afternoon client for it.
     */
    private void getCloudlistfor3dayafternoon(final int day,String m3u8Str,String bucketname,OSSClient mClient,boolean ispre){
        GetObjectRequest getObjectRequest = new GetObjectRequest(bucketname, m3u8Str);
        Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "day下午 下载m3u8 getObject start day:"+day);
        InputStream objectContent = null;
        try {
            GetObjectResult result = mClient.getObject(getObjectRequest);
            if(result!=null){
                objectContent = result.getObjectContent();//获得文件输入流
                if(objectContent!=null){
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    while ((len = objectContent.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "day下午 下载m3u8 getObject end day:"+day+"length:"+outStream.size());
                    String endstr ="#EXT-X-ENDLIST";
                    boolean iscur = false;
                    if(curyear == searchyear && curmonth == searchmonth &&curday == day ){
                        iscur = true;
                    }
                    String m3u8 = outStream.toString("UTF-8");
                    if(m3u8.contains(endstr)){
                        dayafterstr = m3u8;
                        if(iscur == false){
                            Util.saveSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_12","03",Util.user_id,dev_uid,(ispre?presearchyear:searchyear),(ispre?presearchmonth:searchmonth),day),dayafterstr);
                        }
                        if(ispre){
                            pregetlistokformonth[day-1]--;
                        }else{
                            getlistokformonth[day-1]--;
                        }
                        refreshcloudlist(day);
                        return;
                    }else{
                        outStream.write(endstr.getBytes());
                        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketname, m3u8Str,outStream.toByteArray());
                        ObjectMetadata newObjectMetadata = new ObjectMetadata();
                        newObjectMetadata.setContentType("application/vnd.apple.mpegurl");
                        putObjectRequest.setMetadata(newObjectMetadata);
                        PutObjectResult rsp = mClient.putObject(putObjectRequest);
                        if(rsp.getStatusCode()==200){
                            Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "day下午 上传m3u8 end day:"+day+"length:"+outStream.size());
                            dayafterstr = outStream.toString("UTF-8");
                            if(iscur == false){
                                Util.saveSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_12","03",Util.user_id,dev_uid,(ispre?presearchyear:searchyear),(ispre?presearchmonth:searchmonth),day),dayafterstr);
                            }
                            if(ispre){
                                pregetlistokformonth[day-1]--;
                            }else{
                                getlistokformonth[day-1]--;
                            }
                            refreshcloudlist(day);
                        }
                    }
                    outStream.close();
                    objectContent.close();
                }else{
                    if(ispre){
                        pregetlistokformonth[day-1]--;
                    }else{
                        getlistokformonth[day-1]--;
                    }
                    refreshcloudlist(day);
                }
            }else{
                if(ispre){
                    pregetlistokformonth[day-1]--;
                }else {
                    getlistokformonth[day - 1]--;
                }
                refreshcloudlist(day);
            }
        } catch (Exception e) {
            if(ispre){
                pregetlistokformonth[day-1]--;
            }else {
                getlistokformonth[day - 1]--;
            }
            refreshcloudlist(day);
        } finally {
            closeStream(objectContent);
        }
    }
    /**
     * Same steps for the seven-day afternoon playlist, writing weekafterstr.
     */
    private void getCloudlistforweekafternoon(final int day,String m3u8Str,String bucketname,OSSClient mClient,boolean ispre){
        GetObjectRequest getObjectRequest = new GetObjectRequest(bucketname, m3u8Str);
        Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "week下午 下载m3u8 getObject start day:"+day);
        InputStream objectContent = null;
        try {
            GetObjectResult result = mClient.getObject(getObjectRequest);
            if(result!=null){
                objectContent = result.getObjectContent();//获得文件输入流
                if(objectContent!=null){
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    while ((len = objectContent.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "week下午 下载m3u8 getObject end day:"+day+"length:"+outStream.size());
                    String endstr ="#EXT-X-ENDLIST";
                    boolean iscur = false;
                    if(curyear == searchyear && curmonth == searchmonth &&curday == day ){
                        iscur = true;
                    }
                    String m3u8 = outStream.toString("UTF-8");
                    if(m3u8.contains(endstr)){
                        weekafterstr = m3u8;
                        if(iscur == false){
                            Util.saveSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_12","07",Util.user_id,dev_uid,(ispre?presearchyear:searchyear),(ispre?presearchmonth:searchmonth),day),weekafterstr);
                        }
                        if(ispre){
                            pregetlistokformonth[day-1]--;
                        }else{
                            getlistokformonth[day-1]--;
                        }
                        refreshcloudlist(day);
                        return;
                    }else{
                        outStream.write(endstr.getBytes());
                        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketname, m3u8Str,outStream.toByteArray());
                        ObjectMetadata newObjectMetadata = new ObjectMetadata();
                        newObjectMetadata.setContentType("application/vnd.apple.mpegurl");
                        putObjectRequest.setMetadata(newObjectMetadata);
                        PutObjectResult rsp = mClient.putObject(putObjectRequest);
                        if(rsp.getStatusCode()==200){
                            Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "week下午 上传m3u8 end day:"+day+"length:"+outStream.size());
                            weekafterstr = outStream.toString("UTF-8");
                            if(iscur == false){
                                Util.saveSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_12","07",Util.user_id,dev_uid,(ispre?presearchyear:searchyear),(ispre?presearchmonth:searchmonth),day),weekafterstr);
                            }
                            if(ispre){
                                pregetlistokformonth[day-1]--;
                            }else{
                                getlistokformonth[day-1]--;
                            }
                            refreshcloudlist(day);
                        }
                    }
                    outStream.close();
                    objectContent.close();
                }else{
                    if(ispre){
                        pregetlistokformonth[day-1]--;
                    }else{
                        getlistokformonth[day-1]--;
                    }
                    refreshcloudlist(day);
                }
            }else{
                if(ispre){
                pregetlistokformonth[day-1]--;
                }else {
                    getlistokformonth[day - 1]--;
                }
                refreshcloudlist(day);
            }
        } catch (Exception e) {
            if(ispre){
                pregetlistokformonth[day-1]--;
            }else {
                getlistokformonth[day - 1]--;
            }
            refreshcloudlist(day);
        } finally {
            closeStream(objectContent);
        }
    }
    /**
     * Same steps for the month bucket's afternoon playlist, writing monthafterstr. Here a non-200
     * upload also counts the half as done and calls refreshcloudlist.
     */
    private void getCloudlistformonthafternoon(final int day,String m3u8Str,String bucketname,OSSClient mClient,boolean ispre){
        GetObjectRequest getObjectRequest = new GetObjectRequest(bucketname, m3u8Str);
        Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "month下午 下载m3u8 getObject start day:"+day);
        InputStream objectContent = null;
        try {
            GetObjectResult result = mClient.getObject(getObjectRequest);
            if(result!=null){
                objectContent = result.getObjectContent();//获得文件输入流
                if(objectContent!=null){
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    while ((len = objectContent.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "month下午 下载m3u8 getObject end day:"+day+"length:"+outStream.size());
                    String endstr ="#EXT-X-ENDLIST";
                    boolean iscur = false;
                    if(curyear == searchyear && curmonth == searchmonth &&curday == day ){
                        iscur = true;
                    }
                    String m3u8 = outStream.toString("UTF-8");
                    if(m3u8.contains(endstr)){
                        monthafterstr = m3u8;
                        if(iscur == false){
                            Util.saveSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_12","30",Util.user_id,dev_uid,(ispre?presearchyear:searchyear),(ispre?presearchmonth:searchmonth),day),monthafterstr);
                        }
                        if(ispre){
                            pregetlistokformonth[day-1]--;
                        }else{
                            getlistokformonth[day-1]--;
                        }
                        refreshcloudlist(day);
                        return;
                    }else{
                        outStream.write(endstr.getBytes());
                        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketname, m3u8Str,outStream.toByteArray());
                        ObjectMetadata newObjectMetadata = new ObjectMetadata();
                        newObjectMetadata.setContentType("application/vnd.apple.mpegurl");
                        putObjectRequest.setMetadata(newObjectMetadata);
                        PutObjectResult rsp = mClient.putObject(putObjectRequest);
                        if(rsp.getStatusCode()==200){
                            Log.i("aliyunOssUtil","dev:" + dev_uid + "--" + "month下午 上传m3u8 end day:"+day+"length:"+outStream.size());
                            monthafterstr = outStream.toString("UTF-8");
                            if(iscur == false){
                                Util.saveSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_12","30",Util.user_id,dev_uid,(ispre?presearchyear:searchyear),(ispre?presearchmonth:searchmonth),day),monthafterstr);
                            }
                            if(ispre){
                                pregetlistokformonth[day-1]--;
                            }else{
                                getlistokformonth[day-1]--;
                            }
                            refreshcloudlist(day);
                        }else{
                            if(ispre){
                                pregetlistokformonth[day-1]--;
                            }else {
                                getlistokformonth[day - 1]--;
                            }
                            refreshcloudlist(day);
                        }
                    }
                    outStream.close();
                    objectContent.close();
                }else{
                    if(ispre){
                        pregetlistokformonth[day-1]--;
                    }else{
                        getlistokformonth[day-1]--;
                    }
                    refreshcloudlist(day);
                }
            }else{
                if(ispre){
                    pregetlistokformonth[day-1]--;
                }else {
                    getlistokformonth[day - 1]--;
                }
                refreshcloudlist(day);
            }
        } catch (Exception e) {
            if(ispre){
                pregetlistokformonth[day-1]--;
            }else {
                getlistokformonth[day - 1]--;
            }
            refreshcloudlist(day);
        } finally {
            closeStream(objectContent);
        }
    }

    /**
     * Signs a playlist URL through AliyunOSSPresigner with the current ak, sk and securitytoken,
     * valid for expireSeconds, adding the x-oss-process parameter shown. Errors are logged and
     * give null, so callers must handle a null URL.
     */
    public String signedUrl(String bucketName, String objectKey) {
        try {
            Map<String, String> parameter = new HashMap<String, String>();
            // x-oss-process=hls/sign
            parameter.put("x-oss-process", "hls/sign");
            String url = AliyunOSSPresigner.generatePresignedUrl(
                    endPoint,
                    bucketName,
                    objectKey,
                    ak,
                    sk,
                    securitytoken,
                    expireSeconds,
                    parameter
            );
            return url;
        }catch (Exception e) {
            Log.e("OSS", "M3U8生成签名URL失败", e);
            return null;
        }
    }

    /**
     *给ts分片生成单独的签名播放地址
     * @param bucketName
     * @param objectKey
     * @return
     */
    public String signedUrlForTs(String bucketName, String objectKey) {
        // Same signing with no extra query parameters; returns null on error.
        try {
            String url = AliyunOSSPresigner.generatePresignedUrl(
                    endPoint,
                    bucketName,
                    objectKey,
                    ak,
                    sk,
                    securitytoken,
                    expireSeconds,
                    null  // 关键：不需要 x-oss-process 参数
            );
            return url;
        } catch (Exception e) {
            Log.e("OSS", "TS生成签名URL失败", e);
            return null;
        }
    }

    /**
     * Returns monthrecordflag when the year and month are the current ones and it is loaded; any
     * other year and month gets premonthrecordflag if loaded, even when it is not the previous
     * month. The stored array itself is returned, so timer copies can still change it in place;
     * null when not loaded.
     */
    public byte[] getcloudmonthflagForAlarmMessage(int year,int month){
        if(year == curyear && month==curmonth)
        {
            if(monthrecordflag!=null && isgetmonthflag){
                Log.i("aliyunOssUtil","getcloud monthrecordflag:" + bytesToHexString(monthrecordflag));
                return monthrecordflag;
            }
            Log.i("aliyunOssUtil","getcloud isgetmonthflag:" + isgetmonthflag+"--monthrecordflag:"+bytesToHexString(monthrecordflag));
            return null;

        }else{
            if(premonthrecordflag!=null && preisgetmonthflag){
                Log.i("aliyunOssUtil","getcloud premonthrecordflag:" + bytesToHexString(premonthrecordflag));
                return premonthrecordflag;
            }
            Log.i("aliyunOssUtil","getcloud preisgetmonthflag:" + preisgetmonthflag+"--premonthrecordflag:"+bytesToHexString(premonthrecordflag));
            return null;
        }
    }

    /**
     * Same choice as the alarm-message getter, but when flags are not loaded it returns a new
     * all-zero 32-byte array from getflagstrwithday instead of null.
     */
    public byte[] getcloudmonthflagByDid(String did,int year,int month){
        if(year == curyear && month==curmonth)
        {
            if(monthrecordflag!=null && isgetmonthflag){
                Log.i("aliyunOssUtil","getcloud monthrecordflag:" + bytesToHexString(monthrecordflag));
                return monthrecordflag;
            }
            Log.i("aliyunOssUtil","getcloud isgetmonthflag:" + isgetmonthflag+"--monthrecordflag:"+bytesToHexString(monthrecordflag));
            return getflagstrwithday(DateUtils.getThisMonthDays(String.format("%d-%02d-%02d", curyear,curmonth, 1)));

        }else{
            if(premonthrecordflag!=null && preisgetmonthflag){
                Log.i("aliyunOssUtil","getcloud premonthrecordflag:" + bytesToHexString(premonthrecordflag));
                return premonthrecordflag;
            }
            Log.i("aliyunOssUtil","getcloud preisgetmonthflag:" + preisgetmonthflag+"--premonthrecordflag:"+bytesToHexString(premonthrecordflag));
            return getflagstrwithday(DateUtils.getThisMonthDays(String.format("%d-%02d-%02d", year,month, 1)));
        }
    }
    /**
     * Returns the six cached playlists for a day in the order 3-day morning, 3-day afternoon,
     * seven-day morning and afternoon, month morning and afternoon. It first sleeps in 100 ms
     * steps until the day's copy counter is at most 0, for as long as that takes. If all six are
     * empty, or the day is today, it returns an empty list and downloads the six on this thread,
     * with the texts arriving through the listener; otherwise the cached list is returned and the
     * listener is not called.
     */
    public ArrayList<String> getcloudlistwithyear(int year,int month,int day){
        boolean iscur = false;
        if(curyear == year && curmonth == month &&curday == day ){
            iscur = true;
        }
        ArrayList<String> temparr = new ArrayList<String>();
        // Blanked so a half that is off or fails is reported to the listener as an empty string.
        this.daymorningstr = "";
        this.dayafterstr = "";
        this.weekmorningstr = "";
        this.weekafterstr = "";
        this.monthmorningstr = "";
        this.monthafterstr = "";
        Log.i("aliyunOssUtil","getcloudlistwithyearday:" + day+"--getday arc time:"+((curyear == year&&curmonth == month)?archivelistokformonth[day-1]:prearchivelistokformonth[day-1]));
        // A year and month other than the current ones wait on the previous-month counter.
        if(curyear == year&&curmonth == month){
            while (archivelistokformonth[day-1]>0){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.i("aliyunOssUtil","getcloudlistwithyear err:" + e);
                }
            }
        }else{
            while (prearchivelistokformonth[day-1]>0){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.i("aliyunOssUtil","pregetcloudlistwithyear err:" + e);
                }
            }
        }
        // Changed only after the wait, because pending copy tasks read searchyear and searchmonth
        // when they run.
        searchyear = year;
        searchmonth = month;
        searchday = day;
        Log.i("aliyunOssUtil","getcloudlistwithyear:" + searchyear+"month:" + searchmonth +"day:"+searchday);

        String daymorningstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","03",Util.user_id,dev_uid,searchyear,searchmonth,searchday));
        temparr.add(daymorningstr);
        String dayafterstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_12","03",Util.user_id,dev_uid,searchyear,searchmonth,searchday));
        temparr.add(dayafterstr);

        String weekmorningstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","07",Util.user_id,dev_uid,searchyear,searchmonth,searchday));
        temparr.add(weekmorningstr);
        String weekafterstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_12","07",Util.user_id,dev_uid,searchyear,searchmonth,searchday));
        temparr.add(weekafterstr);

        String monthmorningstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_00","30",Util.user_id,dev_uid,searchyear,searchmonth,searchday));
        temparr.add(monthmorningstr);
        String monthafterstr =Util.getSharedPre(mcontext,String.format("%s_%s_%s_%d_%02d_%02d_12","30",Util.user_id,dev_uid,searchyear,searchmonth,searchday));
        temparr.add(monthafterstr);


        // iscur forces a download for today even when a cache exists, since the download methods
        // do not cache today's playlists.
        if((daymorningstr.isEmpty()&&dayafterstr.isEmpty()&&weekmorningstr.isEmpty()&&weekafterstr.isEmpty()&&monthmorningstr.isEmpty()&&monthafterstr.isEmpty())||iscur){

            temparr.clear();
            Log.i("aliyunOssUtil","get cloud list downloading");
            OSSClient mClient = ossclientarr.get(day-1);
            OSSClient mClientafter = ossclientarrafter.get(day-1);
            boolean ispre = (!(curyear == year && curmonth == month));
            if(ispre==false){
                // Set to 6 before any download; each slot is then either downloaded (1 each) or
                // skipped (2 per bucket).
                getlistokformonth[day-1]  = 6;
            }else{
                pregetlistokformonth[day-1]  = 6;
            }
            // Morning and afternoon keys use hour folders 00 and 12; the downloads read the PLAY
            // copies made by the archive step.
            String dstObjectKey = String.format("%s/%s/%d%02d/%02d/%02d/PLAY%02d0000.m3u8", dev_uid,Util.user_id,searchyear,searchmonth,day,0,0);
            String dstObjectKeyafter = String.format("%s/%s/%d%02d/%02d/%02d/PLAY%02d0000.m3u8", dev_uid,Util.user_id,searchyear,searchmonth,day,12,12);
            if(bucketname.contains(BUCKET_THREE_DAY)){
                getCloudlistfor3daymorning(day,dstObjectKey,BUCKET_THREE_DAY,mClient,ispre);
                getCloudlistfor3dayafternoon(day,dstObjectKeyafter,BUCKET_THREE_DAY,mClientafter,ispre);
            }else{
                if(ispre==false){
                    getlistokformonth[day-1]  -= 2;
                }else {
                    pregetlistokformonth[day - 1] -= 2;
                }
            }
            if(bucketname.contains(BUCKET_SEVEN_DAY)){
                getCloudlistforweekmorning(day,dstObjectKey,BUCKET_SEVEN_DAY,mClient,ispre);
                getCloudlistforweekafternoon(day,dstObjectKeyafter,BUCKET_SEVEN_DAY,mClientafter,ispre);
            }else{
                if(ispre==false){
                    getlistokformonth[day-1]  -= 2;
                }else {
                    pregetlistokformonth[day - 1] -= 2;
                }
            }
            if(bucketname.contains(BUCKET_MONTH_DAY)){
                getCloudlistformonthmorning(day,dstObjectKey,BUCKET_MONTH_DAY,mClient,ispre);
                getCloudlistformonthafternoon(day,dstObjectKeyafter,BUCKET_MONTH_DAY,mClientafter,ispre);
            }else{
                if(ispre==false){
                    getlistokformonth[day-1]  -= 2;
                }else {
                    pregetlistokformonth[day - 1] -= 2;
                }
                // With the month bucket off, this subtraction may be the step that brings the
                // counter to 0, so refreshcloudlist is called here; with it on, the month
                // afternoon download is the last step and calls refreshcloudlist itself.
                refreshcloudlist(day);
            }
            Log.i("aliyunOssUtil","======get time:" + getlistokformonth[day-1]);
            // The list is empty here; since the downloads above ran on this thread, the listener
            // has already been called if the counter reached 0.
            return temparr;

        }else{
            Log.i("aliyunOssUtil","get cloud list have data");
            return temparr;
        }
    }

    /**
     * Called by copy tasks on pool threads; synchronized on the instance, the lock the archive
     * setup and the timer also hold, so no decrement is lost and none lands before setup ends.
     */
    private synchronized void decarchivelist(int day){
        archivelistokformonth[day-1]--;
    }

    /**
     * Same for previous-month copy tasks.
     */
    private synchronized void decprearchivelist(int day){
        prearchivelistokformonth[day-1]--;
    }

    /**
     * Closing errors are logged and ignored, so the finally blocks that call this cannot throw.
     */
    private void closeStream(InputStream in){
        if(in!=null){
            try{
                in.close();
            }catch (Exception e){
                Log.i("aliyunOssUtil","close stream err:" + e);
            }
        }
    }

    /**
     * Returns a new 32-byte array with every entry 0, the size of the real flag arrays.
     */
    private byte[] getflagstrwithday(int days){
        byte[] tempmonthflag = new byte[32];

        return tempmonthflag;
    }

    /**
     * Fires the listener with the six instance strings only when the searched month's counter for
     * this day is 0. A timer pass calls no download, so it never reaches this.
     */
    private void refreshcloudlist(int day){
        Log.i("aliyunOssUtil","refreshcloudlist:" + day + "gettime:"+getlistokformonth[day-1]);

        // The counter is chosen by whether the searched year and month are today's, matching the
        // ispre choice made in getcloudlistwithyear.
        if(((curyear == searchyear && curmonth == searchmonth)?(getlistokformonth[day-1]==0):(pregetlistokformonth[day-1]==0)))
        {
            if(curyear == searchyear && curmonth == searchmonth && curday == searchday)
            {

            }
            if(huaweiObsListener!=null){
                // morningafte is passed as true; the six strings are the instance fields filled by
                // the downloads for the last requested day.
                huaweiObsListener.refreshcloudrecordlistwithdaymorningarr(daymorningstr,dayafterstr,weekmorningstr,weekafterstr,monthmorningstr,monthafterstr,true,day);
            }
        }
    }

}

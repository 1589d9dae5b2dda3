/*
 * Puts two storage back ends behind one API, choosing HuaweiObsUtil when built with type 0 and
 * AliyunOssUtil otherwise. Each method forwards to the chosen object, and the methods with a
 * return value return null when no branch matches. The constructor also sets three static
 * bucket-name fields, so every reader shares them and sees the names from the most recently built
 * client.
 */
package com.rennero.ipcam.android.commutil;

import android.content.Context;

import java.util.ArrayList;

public class CloudStorageClient {
    /**
     * These are static and rewritten by every constructor call, so building a type 0 client after
     * a type 1 client switches the names for every reader.
     */
    public static String BUCKET_THREE_DAY;
    public static String BUCKET_SEVEN_DAY;
    public static String BUCKET_MONTH_DAY;
    private HuaweiObsUtil huaweiImpl;
    private AliyunOssUtil aliyunImpl;
    private HuaweiObsListener huaweiObsListener;
    /**
     * Only 0 and 1 select a back end in the methods. Any other non-zero value builds the Aliyun
     * object in the constructor, but every method checks for type 1, so such a client does nothing
     * and returns null.
     */
    private int type;

    public Runnable refreshTimerMethod;

    // type 为 0 时使用华为 OBS，否则使用阿里云 OSS
    public CloudStorageClient(int type) {
        this.type = type;
        if(type == 0){
            huaweiImpl = new HuaweiObsUtil();
            BUCKET_THREE_DAY = "seebox-china-3day-bucket";
            BUCKET_SEVEN_DAY = "seebox-china-seven-bucket";
            BUCKET_MONTH_DAY = "seebox-china-month-bucket";
        }
        else{
            aliyunImpl = new AliyunOssUtil();
            BUCKET_THREE_DAY = "seebox-frank-3day-bucket";
            BUCKET_SEVEN_DAY = "seebox-frank-seven-bucket";
            BUCKET_MONTH_DAY = "seebox-frank-month-bucket";
        }
    }

    public void setRefreshTimerMethod(Runnable refreshTimerMethod) {
        if(type == 0 && huaweiImpl !=null) {
            huaweiImpl.refreshTimerMethod = refreshTimerMethod;
        }else if(type == 1 && aliyunImpl!=null){
            aliyunImpl.refreshTimerMethod = refreshTimerMethod;
        }
        // The copy is kept here even when neither branch matched.
        this.refreshTimerMethod = refreshTimerMethod;
    }

    public void initClass(Context ctx) {
        if(type == 0 && huaweiImpl !=null) {
            huaweiImpl.initClass(ctx);
            // After initClass the field is read back from the back end, so it replaces whatever
            // setRefreshTimerMethod stored here with the back end's current value.
            this.refreshTimerMethod = huaweiImpl.refreshTimerMethod;
        }else if(type == 1 && aliyunImpl!=null){
            aliyunImpl.initClass(ctx);
            this.refreshTimerMethod = aliyunImpl.refreshTimerMethod;
        }
    }
    public void setHuaweiObsListener(HuaweiObsListener listener) {
        // The field keeps the listener even when neither back end receives it.
        this.huaweiObsListener = listener;
        if(type == 0 && huaweiImpl !=null) {
            huaweiImpl.setHuaweiObsListener(listener);
        }else if(type == 1 && aliyunImpl!=null){
            aliyunImpl.setHuaweiObsListener(listener);
        }
    }

    public void initOBSRequestwithdid(String did, String bucketName, String ak, String sk, String securityToken) {
        if(type == 0 && huaweiImpl !=null) {
            huaweiImpl.initOBSRequestwithdid(did, bucketName, ak, sk, securityToken);
        }else if(type == 1 && aliyunImpl!=null){
            aliyunImpl.initOBSRequestwithdid(did, bucketName, ak, sk, securityToken);
        }
    }

    public String signedUrl(String bucketName, String objectKey) {
        if(type == 0 && huaweiImpl !=null) {
            return huaweiImpl.signedUrl(bucketName, objectKey);
        }else if(type == 1 && aliyunImpl!=null) {
            return aliyunImpl.signedUrl(bucketName, objectKey);
        }else{
            return null;
        }
    }
    public String signedUrlForTs(String bucketName, String objectKey) {
        if(type == 0 && huaweiImpl !=null) {
            // Type 0 has no TS signing path here, so it always gets null.
            return null;
        }else if(type == 1 && aliyunImpl!=null){
            return aliyunImpl.signedUrlForTs(bucketName, objectKey);
        }else{
            return null;
        }
    }
    public byte[] getcloudmonthflagForAlarmMessage(int year, int month){
        if(type == 0 && huaweiImpl !=null) {
            return huaweiImpl.getcloudmonthflagForAlarmMessage(year, month);
        }else if(type == 1 && aliyunImpl!=null){
            return aliyunImpl.getcloudmonthflagForAlarmMessage(year, month);
        }else{
            return null;
        }
    }
    public byte[] getcloudmonthflagByDid(String did, int year, int month){
        if(type == 0 && huaweiImpl !=null) {
            return huaweiImpl.getcloudmonthflagByDid(did, year, month);
        }else if(type == 1 && aliyunImpl!=null){
            return aliyunImpl.getcloudmonthflagByDid(did, year, month);
        }else{
            return null;
        }
    }

    public ArrayList<String> getcloudlistwithyear(int year, int month, int day) {
        if(type == 0 && huaweiImpl !=null) {
            return huaweiImpl.getcloudlistwithyear(year, month, day);
        }else if(type == 1 && aliyunImpl!=null){
            return aliyunImpl.getcloudlistwithyear(year, month, day);
        }else{
            return null;
        }
    }

    /**
     * This callback type is handed to whichever back end was chosen, Huawei or Aliyun alike.
     */
    public interface HuaweiObsListener {
        void refreshcloudrecordMonthFlag(byte[] monthflag);
        void refreshcloudrecordlistwithdaymorningarr(String daymorningStr, String dayafterStr, String weekmorningStr, String weekafterStr, String monthmorningStr, String monthafterStr, boolean flag, int day);
    }
}

/*
 * Extends deviceBase with a device's settings, storage figures, sharing data, cloud values and a
 * long set of feature flags, all held in public fields that callers read and write directly. The
 * constructors set only the base fields plus, when given, id and dev_type; everything else keeps
 * the defaults declared here until it is assigned. isCheck is the one private field, reached
 * through isCheck and setIsCheck.
 */
package com.rennero.ipcam.android.beans_new;

import com.rennero.ipcam.android.commutil.CloudStorageClient;

public class deviceBean extends deviceBase {

    /**
     * False on creation and changed only through setIsCheck.
     */
    private boolean isCheck;

    public String sys_ver;
    public String wifi_ver;

    public int timezone;

    public int phonestroetime = 0;
    public int pir_level;
    public int speaker_volume;
    public int power = 0;
    public String dev_ip;


    public float total_size;
    public float free_size;

    public String platform;

    /**
     * Unlike most flags in this class, this one defaults to true.
     */
    public boolean issupportmonthflag = true;
    public boolean issupportplanflag = false;

    public String filename;
    public String path;
    public String dev_type;
    public int flg_position;
    public boolean iswrongpwd = false;
    public boolean isapmode = false;

    public boolean isShareDevice = false;
    public int shareDeviceId = 0;
    public boolean isNeedSyncTime = false;
    public int shareMasterId = 0;
    public int cloudswitch = 1;
    public int access = 0;

    /**
     * Both start as fixed strings, -1 and empty, and only remoteId is also exposed through a
     * getter.
     */
    public String remoteId = "-1";
    public String bucketName = "";


    // 功能标志位
    public boolean isresetflag = false;
    public boolean isrulerviewflag = false;
    public boolean iscloudrecordflag = false;
    public boolean issupportprivacymodeflag = false;
    //PTZ功能是否打开
    public boolean issupportptzflag = false;

    public boolean issupportledstatusmodeflag = false;
    public boolean issupportpeopletrackflag = false;
    public boolean issupportvideoeffectflag = false;

    public boolean issupportmanualalarmflag = false;
    public boolean issupportpresetflag = false;
    //支持4G功能
    public boolean issupport4G = false;
    public boolean issupportsounddetectflag = false;
    public boolean issupportflipmirrorflag = true;
    public boolean issupporth265cloudvideoflag = false;
    //支持云录制相机时间段设置
    public boolean issupportrecordtimesetflag = false;
    //支持人体检测功能
    public boolean issupporthumandetectflag = false;
    //支持主动电池供电功能
    public boolean issupportpowerStatusflag = false;
    //支持人形追框功能
    public boolean issupporthumanframeflag = false;
    //支持麦克风功能
    public boolean issupportMicflag = false;
    //支持回放倍速功能
    public boolean issupportspeedplayback = false;
    //支持强制白光功能
    public boolean issupportforcewhitelight = false;
    //支持OSD功能
    public boolean issupportOSD = false;
    //支持双模灯功能
    public boolean issupportDoubleLight = false;
    //支持警笛声功能
    public boolean issupportalarmsoundflag = false;
    //支持警笛声铃声文件名
    public boolean issupportalarmsoundfileflag = false;
    //支持车辆检测功能
    public boolean issupportaicardetectflag = false;
    //支持火焰检测功能
    public boolean issupportaifireandsmokedetectflag = false;
    //支持口罩检测功能
    public boolean issupportaimaskdetectflag = false;
    //支持行人检测功能
    public boolean issupportaipersondetectflag = false;
    //支持宠猫狗检测功能
    public boolean issupportaipetrecognizeflag = false;
    //支持包裹检测功能
    public boolean issupportaipackagedetectflag = false;
    //支持鸟类物种识别功能
    public boolean issupportaibirdrecognizeflag = false;
    //支持电动车检测功能
    public boolean issupportaiebikedetectflag = false;
    //支持野生动物识别功能
    public boolean issupportaiwildliferecognizeflag = false;

    /**
     * These start as the strings -2 and nine zeros; nothing in this class changes or interprets
     * them.
     */
    public String cloudstatus = "-2";
    public String aistatus = "000000000";

    /**
     * Null until a caller assigns a CloudStorageClient.
     */
    public CloudStorageClient obsManager = null;
    public int authid = 0;

    /**
     * The only constructor that sets id; the other two leave it at 0.
     */
    public deviceBean(int id, String name, String did, String pw, String devtype) {
        super(did, pw, name);
        this.id = id;
        this.dev_type = devtype;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }


    /**
     * Leaves dev_type null.
     */
    public deviceBean(String did, String pw, String name) {

        super(did, pw, name);
    }

    public deviceBean(String did, String pw, String name, String devtype) {

        super(did, pw, name);
        this.dev_type = devtype;

    }

    public String getRemoteId() {
        return remoteId;
    }

    /**
     * setPlatForm/getPlatForm and setPlatform/getPlatform both read and write the same platform
     * field.
     */
    public void setPlatForm(String platform) {
        this.platform = platform;
    }

    public String getPlatForm() {
        return platform;
    }

    @Override
    public String toString() {
        // The text starts with HostDevBean{ followed directly by a comma and prints only dev_type,
        // flg_position and online.
        return "HostDevBean{" +
                ", dev_type='" + dev_type + '\'' +
                ", flg_position=" + flg_position +
                ", online=" + online +
                '}';
    }

    public int getFlg_position() {
        return flg_position;
    }

    public void setFlg_position(int flg_position) {
        this.flg_position = flg_position;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}

/*
 * Holds the base addresses and full request URLs for the app's account, device, push, shop,
 * cloud-storage, forum and sharing calls, as public static fields read directly by other code.
 * Four mutable bases (DOMAIN, DOMAIN_PUSH, MALL_URL, AUTH_URL) pick the server region, and most
 * endpoint fields are built by appending a path to one of them. The endpoint fields are string
 * copies made when they are assigned, so changing a base alone leaves them unchanged. Callers
 * switch region through switchToChina or switchToOversea, which set the bases and then call
 * updateUrls to rebuild every derived field.
 */
package com.rennero.ipcam.android.httputil;

/**
 * Only static members are declared, so the class acts as one app-wide registry; every reader sees
 * whichever region was set last.
 */
public class HttpConfig {

    /**
     * The starting values equal the *_CHINA constants, so before any switch call every derived URL
     * points at the China hosts.
     */
    public static String DOMAIN = "http://user.vendor.example";
    public static String DOMAIN_PUSH = "http://push.vendor.example:8080";
    public static String MALL_URL = "http://auth.vendor.example:8080";
    public static String AUTH_URL = "http://auth.vendor.example";
	
	 /**
	  * An absolute address that does not depend on any base, so switching region never changes it;
	  * updateUrls writes back the same literal.
	  */
	 public static String AliZhibo = "https://cdn.aliyuncs.com";

	/**
	 * Fixed copies of the China bases; the switch methods use matching string literals rather than
	 * these constants, so a host change must be made in both places to stay consistent.
	 */
	public static final String DOMAIN_CHINA = "http://user.vendor.example";
	public static final String DOMAIN_PUSH_CHINA = "http://push.vendor.example:8080";
	public static final String MALL_URL_CHINA = "http://auth.vendor.example:8080";
	public static final String AUTH_URL_CHINA = "http://auth.vendor.example";
	/**
	 * Built once from the final China domain, so these two URLs keep the China host even after
	 * switchToOversea; use API_USER_LOGIN_URL for the current region.
	 */
	public static final String API_USER_LOGIN_URL_CHINA = DOMAIN_CHINA + "/user/login.html";
	public static final String API_USER_CHECK_ACCOUNT_URL__CHINA = DOMAIN_CHINA + "/user/checkaccount.html";

	/**
	 * Oversea bases differ from China only in the host names, keeping the same ports;
	 * switchToOversea copies these values as literals.
	 */
	public static final String DOMAIN_OVERSEA = "http://user-oversea.vendor.example";
	public static final String DOMAIN_PUSH_OVERSEA = "http://push-oversea.vendor.example:8080";
	public static final String MALL_URL_OVERSEA = "http://auth-oversea.vendor.example:8080";
	public static final String AUTH_URL_OVERSEA = "http://auth-oversea.vendor.example";
	/**
	 * Like the China pair above, these stay bound to the oversea host whatever region is active.
	 */
	public static final String API_USER_LOGIN_URL_OVERSEA = DOMAIN_OVERSEA + "/user/login.html";
	public static final String API_USER_CHECK_ACCOUNT_URL_OVERSEA = DOMAIN_OVERSEA + "/user/checkaccount.html";

    public static String API_CLOUD_AUTH_URL = MALL_URL + "/access/ast";

	
    public static String API_USER_LOGIN_URL = DOMAIN + "/user/login.html";
    public static String API_USER_TOKEN_LOGIN_URL =  DOMAIN + "/user/checktoken.html";

    public static String API_USER_REG_URL = DOMAIN + "/user/reg.html";
    public static String API_USER_VFCODE_URL = DOMAIN + "/user/getvfcode.html";
    public static String API_USER_CHECK_ACCOUNT_URL = DOMAIN + "/user/checkaccount.html";
    public static String API_USER_FORGET_PWD_URL = DOMAIN + "/user/forgetpwd.html";
    public static String API_USER_REG_THIRD_URL = DOMAIN + "/user/third_reg.html";
    public static String CHECK_VFCODE_URL = DOMAIN + "/user/check_vfcode.html";
    /**
     * This field uses the mall base with its port rather than DOMAIN, so it follows MALL_URL when
     * the region changes.
     */
    public static String API_CLOUD_RECORD_SWITCH_URL = MALL_URL + "/suitDevice/switchState";
	public static String API_USER_DELELE_ACCOUNT = DOMAIN + "/user/unregister.html";
    public static String API_DEV_ADD_URL = DOMAIN + "/device/addDev2.html";
    public static String API_DEV_DEL_URL = DOMAIN + "/device/delDev.html";
    public static String API_DEV_GET_URL = DOMAIN + "/device/suit/queryDevs.html";
    public static String API_DEV_UPDATE_NAME_URL = DOMAIN + "/device/editDevName.html";
    public static String API_DEV_UPDATE_PWD_URL = DOMAIN + "/device/editDevPwd.html";
    public static String API_DEV_ISEXIST_URL = DOMAIN + "/device/isexist.html";

	/**
	 * The icp and cloudservice endpoints here and below use the push base, which carries port 8080
	 * in both regions.
	 */
	public static String API_MAPPING_URL = DOMAIN_PUSH + "/icp/mapping.html";
    public static String API_ALARM_PUSH_SWITCH_URL = DOMAIN_PUSH + "/icp/updatepush.html";
    public static String API_SOUND_PUSH_URL = DOMAIN_PUSH + "/icp/updatesound.html";
    public static String API_UPDATE_TOKEN_URL = DOMAIN_PUSH + "/icp/updatetoken.html";
	public static String API_SYNC_MID_URL = DOMAIN_PUSH + "/icp/sync.html";
    public static String API_UNMAPING_URL = DOMAIN_PUSH + "/icp/unmapping.html";
    /**
     * Fixed external address that ends in "?", so a caller appends its query parameters directly;
     * the region switch leaves it as it is.
     */
    public static String API_BAIDU_PUSH_URL = "http://api.map.baidu.com/location/ip?";

    public static String API_GET_BASE_INFO_URL = DOMAIN + "/user/info.html";
    public static String API_CHANG_NICK_NAME_URL = DOMAIN + "/user/modename.html";  //修改昵称
    public static String API_CHANG_EAMIL_URL = DOMAIN + "/user/modemail.html";  //修改邮箱
    public static String API_CHANG_PHONE_URL = DOMAIN + "/user/modphone.html";  //修改手机号

    /**
     * Same "/drp/welfare/change" path as API_GET_RECEIPT_URL, but on the mall base and without the
     * ".html" suffix, so the two reach different hosts.
     */
    public static String API_Reward_Video_URL =MALL_URL+"/drp/welfare/change";

    public static String API_GET_RECEIPT_URL = DOMAIN + "/drp/welfare/change.html";

    public static String API_CHANGE_ADDRESS_URL = DOMAIN + "/receipt/modify.html";

    public static String API_ADD_ADDRESS_URL = DOMAIN + "/receipt/add.html";

    public static String API_DELETE_ADDRESS_URL = DOMAIN + "/receipt/del.html";

    public static String API_GET_ORDER_URL = DOMAIN + "/order/list.html";

    public static String API_SURE_GET_PRODUCT_URL = DOMAIN + "/order/state.html";
	
	public static String API_SURE_GET_PRODUCT_BYORDERNO_URL = DOMAIN + "/order/updatestatebyorderno.html";
    /**
     * Resolves to the same path as API_UPDATE_MORE_SERVICE_STATUE_URL; both are rebuilt from
     * DOMAIN together, so they stay equal after a switch.
     */
    public static String API_SURE_GET_SERVICE_PRODUCT_URL = DOMAIN + "/service/upserorderstate.html";
	public static String API_SURE_GET_SERVICE_PRODUCT_BY_ORDERNO_URL = DOMAIN + "/service/upserorderstatebyorderno.html";
    public static String API_SURE_GET_PRODUCT2_URL = DOMAIN + "/order/state2.html";

    /**
     * Version checks go to the push base, while the store address on the next line is absolute and
     * independent of region.
     */
    public static String API_CHECK_APP_UPDATA_URL = DOMAIN_PUSH + "/app/checkversion.html";
    public static String API_CHECK_GOOGLE_APP_UPDATA_URL = "https://play.google.com/store/apps/details";
    public static String API_UPLOAD_IMAGE_URL = DOMAIN + "/user/photo.html";

    public static String	API_GET_PRODUCT_LIST_URL =DOMAIN+"/prod/list.html";
    public static String	API_GET_PRODUCT_PHOTO_URL	=DOMAIN+"/prod/image.html";
    public static String	API_GET_PRODUCT_COLOR_URL	=DOMAIN+"/prod/color.html";
    public static String API_GET_SHOP_CAR_LIST_URL =DOMAIN+"/cart/list.html";
    public static String API_GET_DELETE_SHOP_CAR_URL =DOMAIN+"/cart/delete.html";
    public static String API_CHANGE_PRODUCT_NUMBER_URL =DOMAIN+"/cart/update.html";
    public static String API_ADD_TO_SHOP_CAR_URL =DOMAIN+"/cart/add.html";
    public static String API_DELETE_MORE_URL =DOMAIN+"/cart/delete2.html";

    public static String API_GET_COLOR_URL =DOMAIN+"/color/list.html";
    public static String API_PRODUCT_MESSAGE_URL =DOMAIN+"/prod/info.html";
    public static String API_CHECK_FINISHED_URL =DOMAIN+"/order/checkpay.html";
    public static String API_PAY_URL =DOMAIN+"/order/pay.html";
    public static String API_INSERT_ORDER_URL =DOMAIN+"/order/add.html";
    public static String API_ALI_PAY_URL =DOMAIN+"/order/alipay.html";
    public static String API_PAYPALA_VERIFY_URL =DOMAIN+"/paypal/verification.html";
    public static String API_PAYPALA_GETORDERNO_URL =DOMAIN+"/order/getorderno.html";
    public static String API_GET_MORE_SERVICE_URL =DOMAIN+"/service/list.html";
    public static String API_GET_SOME_ONE_MORE_SERVICE_URL =DOMAIN+"/service/info.html";
    public static String API_BUY_MORE_SERVICE_URL =DOMAIN+"/service/addorder.html";
    public static String API_UPDATE_MORE_SERVICE_STATUE_URL =DOMAIN+"/service/upserorderstate.html";
    public static String API_GET_MORE_SERVICE_LIST_URL =DOMAIN+"/service/serorders.html";
    public static String API_SYNC_SERVICE_ID_URL =DOMAIN_PUSH+"/cloudservice/sync.html";
    public static String API_BUY_RECODE_URL =DOMAIN_PUSH+"/cloudservice/buy.html";
    public static String API_CHANGE_NOTIFY_NUMBER_URL =DOMAIN_PUSH+"/cloudservice/updatenotifyphone.html";
    public static String API_GET_MORE_SERVICE_PICTURE_URL =DOMAIN+"/service/detailimgs.html";
    /**
     * Most alioss endpoints use DOMAIN, while the storage, notify and sync calls nearby use
     * DOMAIN_PUSH; keep each on its base when copying into updateUrls.
     */
    public static String API_YUN_VIDEO_URL =DOMAIN+"/alioss/getfiles.html";
    public static String API_YUN_INFO_URL =DOMAIN_PUSH+"/cloudservice/storageinfo.html";
    public static String API_YUN_STOREAGE_SWITCH_URL =DOMAIN_PUSH+"/cloudservice/storageswtich.html";
    public static String API_YUN_NOTIFY_URL =DOMAIN_PUSH+"/cloudservice/getnotifys.html";
    public static String API_YUN_NOTIFY_INFO_URL =DOMAIN_PUSH+"/cloudservice/notifyinfo.html";
    public static String API_YUN_NOTIFY_SWITCH_URL =DOMAIN_PUSH+"/cloudservice/notifyswtich.html";
    public static String API_YUN_DATA_FLAG_URL_NOTIFY =DOMAIN_PUSH+"/cloudservice/whichdayofmonth.html";
    /**
     * Shares its path tail with API_YUN_DATA_FLAG_URL_NOTIFY but sits under the alioss path on
     * DOMAIN, whereas that one is under cloudservice on DOMAIN_PUSH.
     */
    public static String API_YUN_DATA_FLAG_URL =DOMAIN+"/alioss/whichdayofmonth.html";
    public static String API_YUN_SIGN_ALI_URL =DOMAIN+"/alioss/geturl.html";
    public static String API_YUN_DEL_OBJ_URL =DOMAIN+"/alioss/delobj.html";

	/**
	 * Forum URLs are written out in full rather than built from DOMAIN_BBS, although they share
	 * its prefix; switching region does not move them.
	 */
	public static String API_BBS_SEND_TOPIC = "http://bbs.forum.example/topic/add.html";
	public static String API_BBS_LIST_TOPIC = "http://bbs.forum.example/topic/list.html";
	public static String API_BBS_LIST_CIRCLE = "http://bbs.forum.example/circle/list.html";
	public static String API_BBS_ZAN_CIRCLE = "http://bbs.forum.example/circle/zan.html";
	public static String API_BBS_REPLY_CIRCLE = "http://bbs.forum.example/circle/reply.html";
	public static String API_BBS_SHARE_CIRCLE = "http://bbs.forum.example/circle/share.html";
	public static String API_BBS_DELETE_REPLY_CIRCLE = "http://bbs.forum.example/circle/deletereply.html";
	public static String API_BBS_FOLLOW_CONCERN_CIRCLE = "http://bbs.forum.example/follow/concern.html";
	public static String API_BBS_FOLLOW_LIST_CIRCLE = "http://bbs.forum.example/follow/list.html";
	public static String API_BBS_TOPIC_DELETE_CIRCLE = "http://bbs.forum.example/topic/delete.html";
	
	/**
	 * Built from the push base like the other icp calls, so it follows DOMAIN_PUSH on a region
	 * switch.
	 */
	public static String API_BATCH_SET_PUSH_SWITCH_URL = DOMAIN_PUSH + "/icp/delmappings.html";
	
    /**
     * Private copy of DOMAIN that the sharing URLs are built from; it is a separate field, so
     * updateUrls must reassign it before rebuilding those URLs or they would keep the old host.
     */
    private static String shareDomain = DOMAIN;
    /**
     * The share and QR-code share paths include a "v2" segment while unshare, user list, access
     * and sign do not.
     */
    public static String API_DEV_SHARE_URL = shareDomain + "/deviceShare/v2/share.html";
    public static String API_DEV_UNSHARE_URL = shareDomain + "/deviceShare/unshare.html";
    public static String API_DEV_SHARE_USER_LIST_URL = shareDomain + "/deviceShare/shareUserList.html";
    public static String API_DEV_SHARE_EDIT_AUTHORITY = shareDomain + "/deviceShare/updateaccess.html";
    public static String API_DEV_SHARE_SIGN_URL = shareDomain + "/deviceShare/getSign.html";

    // 二维码分享
    public static String API_DEV_SHARE_BY_QRCODE_URL = shareDomain + "/deviceShare/v2/shareByQrcode.html";


    /**
     * Mall order lookup on MALL_URL; it is the last field that updateUrls rebuilds.
     */
    public static String 	API_MALL_ORDER_INFO = MALL_URL+"/order/getInfo";

    /**
     * Sets the four bases to the China hosts, then rebuilds every derived field; calling it when
     * already on China only rewrites the same values.
     */
    public static void switchToChina() {
		DOMAIN = "http://user.vendor.example";
		DOMAIN_PUSH = "http://push.vendor.example:8080";
		MALL_URL = "http://auth.vendor.example:8080";
		AUTH_URL = "http://auth.vendor.example";
		// Must run after the base assignments above, since it reads them to rebuild each URL.
		updateUrls();
	}

	/**
	 * Same sequence as switchToChina with the oversea hosts; AUTH_URL is set here but no derived
	 * field in this class reads it.
	 */
	public static void switchToOversea() {
		DOMAIN = "http://user-oversea.vendor.example";
		DOMAIN_PUSH = "http://push-oversea.vendor.example:8080";
		MALL_URL = "http://auth-oversea.vendor.example:8080";
		AUTH_URL = "http://auth-oversea.vendor.example";
		updateUrls();
	}

	/**
	 * Recomputes every non-final URL from the current bases, repeating each field's declaration
	 * expression. A new derived field must be added both at its declaration and here, or it keeps
	 * the host from class loading after a switch.
	 */
	private static void updateUrls() {

		// Absolute addresses such as this one, the map lookup, the store and forum URLs are
		// written back unchanged, so the region switch does not affect them.
		AliZhibo = "https://cdn.aliyuncs.com";

		API_CLOUD_AUTH_URL = MALL_URL + "/access/ast";
		API_USER_LOGIN_URL = DOMAIN + "/user/login.html";
		API_USER_TOKEN_LOGIN_URL = DOMAIN + "/user/checktoken.html";

		API_USER_REG_URL = DOMAIN + "/user/reg.html";
		API_USER_VFCODE_URL = DOMAIN + "/user/getvfcode.html";
		API_USER_CHECK_ACCOUNT_URL = DOMAIN + "/user/checkaccount.html";
		API_USER_FORGET_PWD_URL = DOMAIN + "/user/forgetpwd.html";
		API_USER_REG_THIRD_URL = DOMAIN + "/user/third_reg.html";
		CHECK_VFCODE_URL = DOMAIN + "/user/check_vfcode.html";
		API_CLOUD_RECORD_SWITCH_URL = MALL_URL + "/suitDevice/switchState";
		API_USER_DELELE_ACCOUNT = DOMAIN + "/user/unregister.html";

        API_DEV_ADD_URL = DOMAIN + "/device/addDev2.html";
        API_DEV_DEL_URL = DOMAIN + "/device/delDev.html";
        API_DEV_GET_URL = DOMAIN + "/device/suit/queryDevs.html";
        API_DEV_UPDATE_NAME_URL = DOMAIN + "/device/editDevName.html";
        API_DEV_UPDATE_PWD_URL = DOMAIN + "/device/editDevPwd.html";
        API_DEV_ISEXIST_URL = DOMAIN + "/device/isexist.html";

		// Push-base group: these follow DOMAIN_PUSH, so both regions keep port 8080 on these
		// calls.
		API_MAPPING_URL = DOMAIN_PUSH + "/icp/mapping.html";
		API_ALARM_PUSH_SWITCH_URL = DOMAIN_PUSH + "/icp/updatepush.html";
		API_SOUND_PUSH_URL = DOMAIN_PUSH + "/icp/updatesound.html";
		API_UPDATE_TOKEN_URL = DOMAIN_PUSH + "/icp/updatetoken.html";
		API_SYNC_MID_URL = DOMAIN_PUSH + "/icp/sync.html";
		API_UNMAPING_URL = DOMAIN_PUSH + "/icp/unmapping.html";
		API_BAIDU_PUSH_URL = "http://api.map.baidu.com/location/ip?";

		API_GET_BASE_INFO_URL = DOMAIN + "/user/info.html";
		API_CHANG_NICK_NAME_URL = DOMAIN + "/user/modename.html";  //修改昵称
		API_CHANG_EAMIL_URL = DOMAIN + "/user/modemail.html";  //修改邮箱
		API_CHANG_PHONE_URL = DOMAIN + "/user/modphone.html";  //修改手机号

		// Mall-base field rebuilt from MALL_URL, unlike the DOMAIN-based field two lines below
		// that has the same path with ".html".
		API_Reward_Video_URL =MALL_URL+"/drp/welfare/change";

		API_GET_RECEIPT_URL = DOMAIN + "/drp/welfare/change.html";

		API_CHANGE_ADDRESS_URL = DOMAIN + "/receipt/modify.html";

		API_ADD_ADDRESS_URL = DOMAIN + "/receipt/add.html";

		API_DELETE_ADDRESS_URL = DOMAIN + "/receipt/del.html";

		API_GET_ORDER_URL = DOMAIN + "/order/list.html";

		API_SURE_GET_PRODUCT_URL = DOMAIN + "/order/state.html";

		API_SURE_GET_PRODUCT_BYORDERNO_URL = DOMAIN + "/order/updatestatebyorderno.html";
		API_SURE_GET_SERVICE_PRODUCT_URL = DOMAIN + "/service/upserorderstate.html";
		API_SURE_GET_SERVICE_PRODUCT_BY_ORDERNO_URL = DOMAIN + "/service/upserorderstatebyorderno.html";

		API_SURE_GET_PRODUCT2_URL = DOMAIN + "/order/state2.html";

		// Version check follows the push host; the store URL below is reset to its fixed literal.
		API_CHECK_APP_UPDATA_URL = DOMAIN_PUSH +"/app/checkversion.html";
		API_CHECK_GOOGLE_APP_UPDATA_URL = "https://play.google.com/store/apps/details";
		API_UPLOAD_IMAGE_URL = DOMAIN +"/user/photo.html";

		API_GET_PRODUCT_LIST_URL =DOMAIN+"/prod/list.html";
		API_GET_PRODUCT_PHOTO_URL	=DOMAIN+"/prod/image.html";
		API_GET_PRODUCT_COLOR_URL	=DOMAIN+"/prod/color.html";
		API_GET_SHOP_CAR_LIST_URL =DOMAIN+"/cart/list.html";
		API_GET_DELETE_SHOP_CAR_URL =DOMAIN+"/cart/delete.html";
		API_CHANGE_PRODUCT_NUMBER_URL =DOMAIN+"/cart/update.html";
		API_ADD_TO_SHOP_CAR_URL =DOMAIN+"/cart/add.html";
		API_DELETE_MORE_URL =DOMAIN+"/cart/delete2.html";

		API_GET_COLOR_URL =DOMAIN +"/color/list.html";
		API_PRODUCT_MESSAGE_URL =DOMAIN +"/prod/info.html";
		API_CHECK_FINISHED_URL =DOMAIN +"/order/checkpay.html";
		API_PAY_URL =DOMAIN +"/order/pay.html";
		API_INSERT_ORDER_URL =DOMAIN +"/order/add.html";
		API_ALI_PAY_URL =DOMAIN +"/order/alipay.html";
		API_PAYPALA_VERIFY_URL =DOMAIN +"/paypal/verification.html";
		API_PAYPALA_GETORDERNO_URL =DOMAIN +"/order/getorderno.html";
		API_GET_MORE_SERVICE_URL =DOMAIN +"/service/list.html";
		API_GET_SOME_ONE_MORE_SERVICE_URL =DOMAIN +"/service/info.html";
		API_BUY_MORE_SERVICE_URL =DOMAIN +"/service/addorder.html";
		API_UPDATE_MORE_SERVICE_STATUE_URL =DOMAIN +"/service/upserorderstate.html";
		API_GET_MORE_SERVICE_LIST_URL =DOMAIN +"/service/serorders.html";
		// Cloud-service calls are on DOMAIN_PUSH while the alioss calls below are on DOMAIN,
		// matching their declarations.
		API_SYNC_SERVICE_ID_URL =DOMAIN_PUSH +"/cloudservice/sync.html";
		API_BUY_RECODE_URL =DOMAIN_PUSH +"/cloudservice/buy.html";
		API_CHANGE_NOTIFY_NUMBER_URL =DOMAIN_PUSH +"/cloudservice/updatenotifyphone.html";
		API_GET_MORE_SERVICE_PICTURE_URL =DOMAIN +"/service/detailimgs.html";
		API_YUN_VIDEO_URL =DOMAIN +"/alioss/getfiles.html";
		API_YUN_INFO_URL =DOMAIN_PUSH +"/cloudservice/storageinfo.html";
		API_YUN_STOREAGE_SWITCH_URL =DOMAIN_PUSH +"/cloudservice/storageswtich.html";
		API_YUN_NOTIFY_URL =DOMAIN_PUSH +"/cloudservice/getnotifys.html";
		API_YUN_NOTIFY_INFO_URL =DOMAIN_PUSH +"/cloudservice/notifyinfo.html";
		API_YUN_NOTIFY_SWITCH_URL =DOMAIN_PUSH +"/cloudservice/notifyswtich.html";
		API_YUN_DATA_FLAG_URL_NOTIFY =DOMAIN_PUSH +"/cloudservice/whichdayofmonth.html";
		API_YUN_DATA_FLAG_URL =DOMAIN +"/alioss/whichdayofmonth.html";
		API_YUN_SIGN_ALI_URL =DOMAIN +"/alioss/geturl.html";
		API_YUN_DEL_OBJ_URL =DOMAIN +"/alioss/delobj.html";

		// Forum URLs are reassigned to their fixed literals, leaving them identical in both
		// regions.
		API_BBS_SEND_TOPIC = "http://bbs.forum.example/topic/add.html";
		API_BBS_LIST_TOPIC = "http://bbs.forum.example/topic/list.html";
		API_BBS_LIST_CIRCLE = "http://bbs.forum.example/circle/list.html";
		API_BBS_ZAN_CIRCLE = "http://bbs.forum.example/circle/zan.html";
		API_BBS_REPLY_CIRCLE = "http://bbs.forum.example/circle/reply.html";
		API_BBS_SHARE_CIRCLE = "http://bbs.forum.example/circle/share.html";
		API_BBS_DELETE_REPLY_CIRCLE = "http://bbs.forum.example/circle/deletereply.html";
		API_BBS_FOLLOW_CONCERN_CIRCLE = "http://bbs.forum.example/follow/concern.html";
		API_BBS_FOLLOW_LIST_CIRCLE = "http://bbs.forum.example/follow/list.html";
		API_BBS_TOPIC_DELETE_CIRCLE = "http://bbs.forum.example/topic/delete.html";
		
		API_BATCH_SET_PUSH_SWITCH_URL = DOMAIN_PUSH + "/icp/delmappings.html";

        // Refreshes the private share base first so that the share URLs built after it pick up the
        // new DOMAIN.
        shareDomain = DOMAIN;
        API_DEV_SHARE_URL = shareDomain + "/deviceShare/v2/share.html";
        API_DEV_UNSHARE_URL = shareDomain + "/deviceShare/unshare.html";
        API_DEV_SHARE_USER_LIST_URL = shareDomain + "/deviceShare/shareUserList.html";
        API_DEV_SHARE_EDIT_AUTHORITY = shareDomain + "/deviceShare/updateaccess.html";
        API_DEV_SHARE_SIGN_URL = shareDomain + "/deviceShare/getSign.html";

        // 二维码分享
        API_DEV_SHARE_BY_QRCODE_URL = shareDomain + "/deviceShare/v2/shareByQrcode.html";


        // Rebuilt last from MALL_URL, matching its declaration.
        API_MALL_ORDER_INFO = MALL_URL+"/order/getInfo";

	}

	/**
	 * Bare host names with no scheme or path; they are final and not touched by the region switch.
	 */
	public static final String IOT_URL = "iot.vendor.example";
	public static final String OCS_URL = "cs.vendor.example";

    /**
     * Final forum and help-center addresses; like the forum endpoint fields, they stay the same in
     * both regions.
     */
    public static final String Help_Center = "http://auth.forum.example";
    public static final String DOMAIN_BBS = "http://bbs.forum.example";

}

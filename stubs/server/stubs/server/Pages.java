// Replacement for the vendor cloud HTTP server: the static pages (service policy, manual, customer-service chat).
package stubs.server;

import stubs.server.StubServer.Reply;

/**
 * Static pages under DOMAIN: the user agreement (UserAgreementActivity: /sevicepolicy.htm, _en) and the
 * privacy policy (PrivacyPolicyActivity: /privacypolicy.htm, _en); the user manual (UserManualActivity,
 * https://manual.example/device/user_help.jsp?lang=cn|en) and the customer-service chat page. Plain HTML.
 */
final class Pages {

    private Pages() {
    }

    static void install(StubServer s) {
        s.route("/sevicepolicy.htm", r -> Reply.html(page("zh", "用户服务协议", AGREEMENT_ZH)));
        s.route("/sevicepolicy_en.htm", r -> Reply.html(page("en", "User Service Agreement", AGREEMENT_EN)));
        s.route("/privacypolicy.htm", r -> Reply.html(page("zh", "隐私政策", PRIVACY_ZH)));
        s.route("/privacypolicy_en.htm", r -> Reply.html(page("en", "Privacy Policy", PRIVACY_EN)));
        s.route("/device/user_help.jsp", r -> "cn".equals(r.p("lang")) ? Reply.html(page("zh", "使用说明", MANUAL_ZH))
                : Reply.html(page("en", "User Manual", MANUAL_EN)));
        // the customer-service chat (LiveCustomerServiceActivity): the device the user asks about
        s.route("/chat.html", r -> Reply.html(page("en", "Customer Service Chat", new String[]{
            "Hello, how can we help you?",
            "User: " + esc(r.p("uid")) + (r.p("did").isEmpty() ? " (other questions)"
                : ". Device: " + esc(r.p("did")) + ", model " + esc(r.p("pid")) + ", firmware " + esc(r.p("ver")) + ".")})));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static final String[] MANUAL_EN = {
        "1. Add a camera: on the devices tab press \"Add device\", scan the QR code on the camera or choose how to add it.",
        "2. Live view: tap a camera that is online. Snapshots and recordings go to the album.",
        "3. Playback: \"Playback\" on a camera's row plays the recordings on its memory card.",
        "4. Settings: \"Settings\" on a camera's row changes its name, password and features.",
    };

    private static final String[] MANUAL_ZH = {
        "1. 添加摄像机：在设备页点\"添加设备\"，扫描摄像机上的二维码或选择添加方式。",
        "2. 实时预览：点一台在线的摄像机。截图和录像保存在相册。",
        "3. 回放：设备行上的\"回放\"播放存储卡里的录像。",
        "4. 设置：设备行上的\"设置\"修改名称、密码和功能。",
    };

    private static String page(String lang, String title, String[] paragraphs) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html lang=\"").append(lang).append("\"><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(title).append("</title>")
                .append("<style>body{font-family:sans-serif;margin:16px;line-height:1.5}</style></head><body>\n")
                .append("<h2>").append(title).append("</h2>\n");
        for (String p : paragraphs) {
            sb.append("<p>").append(p).append("</p>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    private static final String[] AGREEMENT_EN = {
        "This agreement governs your use of the camera app and of the cloud account service it connects to.",
        "1. Account. You register with a phone number or an e-mail address and keep your password secret. "
            + "You are responsible for what is done with your account.",
        "2. Devices. You may bind only cameras you own or are allowed to use, and share them only with people "
            + "who may see their pictures.",
        "3. Use. Do not use the service to record others unlawfully, to break the service or to get at other "
            + "users' data.",
        "4. Service. The service is provided as it is; it may change or pause for maintenance. Paid cloud "
            + "storage follows the terms shown at purchase.",
        "5. Ending. You may delete your account in the app at any time. Accounts that break this agreement may be "
            + "suspended.",
        "This is the test server's copy of the agreement.",
    };

    private static final String[] AGREEMENT_ZH = {
        "本协议适用于您使用本摄像机应用及其所连接的云账号服务。",
        "1. 账号：您可使用手机号或邮箱注册，并妥善保管密码，对账号下的行为负责。",
        "2. 设备：您只能绑定自己拥有或有权使用的摄像机，并只与有权查看画面的人分享。",
        "3. 使用：不得利用本服务非法拍摄他人、破坏服务或获取其他用户的数据。",
        "4. 服务：本服务按现状提供，可能因维护而变更或暂停；付费云存储以购买时显示的条款为准。",
        "5. 终止：您可随时在应用内注销账号；违反本协议的账号可能被停用。",
        "本页面为测试服务器提供的协议副本。",
    };

    private static final String[] PRIVACY_EN = {
        "We keep the data needed to run your account: your phone number or e-mail address, your encrypted "
            + "password, the cameras bound to your account and the people you share them with.",
        "Cloud recordings and alarm pictures are stored only for cameras with an active cloud plan and are "
            + "deleted when the plan's storage period ends.",
        "Push tokens and a phone identifier are used only to deliver alarm messages to your phone.",
        "We do not sell your data. You can delete your account and its data in the app.",
        "This is the test server's copy of the privacy policy.",
    };

    private static final String[] PRIVACY_ZH = {
        "我们仅保存运行账号所需的数据：手机号或邮箱、加密后的密码、绑定的摄像机及您分享的对象。",
        "云录像和报警图片仅为开通云存储套餐的摄像机保存，并在套餐存储期结束后删除。",
        "推送令牌和手机标识仅用于向您的手机发送报警消息。",
        "我们不会出售您的数据。您可在应用内注销账号并删除其数据。",
        "本页面为测试服务器提供的隐私政策副本。",
    };
}

/*
 * Holds the body of a one-off subscribe message as a write-only bean. Callers fill it through
 * setters and nest a Data that holds one Content with value and color. The JSON keys come from the
 * field names, not the setter names, so setTemplateId still fills template_id.
 */
package com.rennero.ipcam.android.thirds.wxapi;

/**
 * 微信一次性订阅消息的请求体（POST message/template/subscribe），用 Gson 转成 JSON，
 * 所以字段名就是接口要求的键名：touser, template_id, url, scene, title, data.content{value, color}。
 */
public class SubscribeMsgParam {

    private String touser;
    /**
     * The underscore name is the key that is sent. Renaming this field changes the JSON, but
     * renaming setTemplateId does not.
     */
    private String template_id;
    private String url;
    private String scene;
    private String title;
    private Data data;

    public void setTouser(String touser) {
        this.touser = touser;
    }

    public void setTemplateId(String templateId) {
        this.template_id = templateId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /** 消息正文，只有一个 content 段 */
    public static class Data {
        private Content content;

        public void setContent(Content content) {
            this.content = content;
        }

        public static class Content {
            private String value;
            private String color;

            public void setValue(String value) {
                this.value = value;
            }

            public void setColor(String color) {
                this.color = color;
            }
        }
    }
}

// Stand-in for vivo Push SDK (com.vivo.push): a notification message as delivered on a click.
package com.vivo.push.model;

public class UPSNotificationMessage {
    private final long msgId;
    private final String skipContent;

    public UPSNotificationMessage(long msgId, String skipContent) {
        this.msgId = msgId;
        this.skipContent = skipContent;
    }

    public long getMsgId() {
        return msgId;
    }

    /** The custom content the notification opens with. */
    public String getSkipContent() {
        return skipContent;
    }
}

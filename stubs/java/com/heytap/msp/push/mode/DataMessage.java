// Stand-in for OPPO (HeyTap) Push SDK (com.heytap.msp:push): a pass-through data message.
package com.heytap.msp.push.mode;

public class DataMessage {
    private final String messageID;
    private final String content;

    public DataMessage(String messageID, String content) {
        this.messageID = messageID;
        this.content = content;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "DataMessage{messageID=" + messageID + ", content=" + content + "}";
    }
}

package com.heytap.msp.push.mode;

/**
 * Stand-in for the Heytap push SDK's data message (not served).
 */
public class DataMessage {
    private final String content;

    public DataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "DataMessage{content=" + content + "}";
    }
}

package com.meizu.cloud.pushsdk.handler;

import java.io.Serializable;

/**
 * Stand-in for the Meizu push SDK's notification message (not served).
 */
public class MzPushMessage implements Serializable {
    /**
     * Unlike the Meizu SDK's class, title and content have no getters here.
     */
    private final String title;
    private final String content;
    private final String selfDefineContentString;

    public MzPushMessage(String title, String content, String selfDefineContentString) {
        this.title = title;
        this.content = content;
        this.selfDefineContentString = selfDefineContentString;
    }

    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }

    @Override
    public String toString() {
        return "MzPushMessage{title=" + title + ", content=" + content + ", selfDefineContentString="
                + selfDefineContentString + "}";
    }
}

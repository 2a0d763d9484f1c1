package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Stand-in for the Xiaomi push SDK's message (not served).
 */
public class MiPushMessage implements Serializable {
    /**
     * Unlike the Xiaomi SDK's class, this stub holds no message id, pass-through flag or notify
     * id.
     */
    private final String title;
    private final String description;
    private final String content;
    private final String topic;
    private final String alias;
    private final String userAccount;
    private final HashMap<String, String> extra;

    public MiPushMessage(String title, String description, String content, String topic, String alias,
                         String userAccount, HashMap<String, String> extra) {
        this.title = title;
        this.description = description;
        this.content = content;
        this.topic = topic;
        this.alias = alias;
        this.userAccount = userAccount;
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public HashMap<String, String> getExtra() {
        return extra;
    }
}

package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

/**
 * Stand-in for the Meizu push SDK's register result (not served).
 */
public class RegisterStatus implements Serializable {
    private final String pushId;

    public RegisterStatus(String pushId) {
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }

    @Override
    public String toString() {
        return "RegisterStatus{pushId=" + pushId + "}";
    }
}

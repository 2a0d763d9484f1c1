package com.taldalia.push;

import com.sy.perfermence.bean.SDKParams;

import xcrash.core.DeviceInfo;

/**
 * The push settings from the host's taldalia_channel_config.properties, and the push task id and
 * data that the launch carried, for the host to read.
 */
public class DataCenter {
    private static SDKParams configs;
    private static String pushTaskId;
    private static String pushData;

    /**
     * Read once, through PushCore's context.
     */
    public static synchronized SDKParams getConfigs() {
        if (configs == null) {
            configs = DeviceInfo.getChannelConfig(PushCore.getInstance().getContext());
        }
        return configs;
    }

    public static void setPushTaskId(String taskId) {
        pushTaskId = taskId;
    }

    public static String getPushTaskId() {
        return pushTaskId;
    }

    public static void setPushData(String data) {
        pushData = data;
    }

    public static String getPushData() {
        return pushData;
    }
}

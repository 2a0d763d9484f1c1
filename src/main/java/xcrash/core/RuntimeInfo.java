package xcrash.core;

import java.util.UUID;

/**
 * The id of this run of the app; SdkSetup starts a new run at each init.
 */
public class RuntimeInfo {
    private static volatile RuntimeInfo instance = null;
    private String id = "";

    private RuntimeInfo() {
    }

    public static RuntimeInfo getInstance() {
        if (instance == null) {
            synchronized (RuntimeInfo.class) {
                if (instance == null) {
                    instance = new RuntimeInfo();
                }
            }
        }
        return instance;
    }

    void newRun() {
        id = UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }
}

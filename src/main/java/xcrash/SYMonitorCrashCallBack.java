package xcrash;

/**
 * Handed to SYMonitorCrash.init by the host app.
 */
public interface SYMonitorCrashCallBack {
}

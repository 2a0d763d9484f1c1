/*
 * Samples network traffic counters from TrafficStats and /proc/net/dev. getProcessData returns
 * four floats in a fixed order: receive rate, kilobytes received since a baseline, send rate and
 * kilobytes sent since a baseline, or an empty array on any exception. Rates are bytes per
 * millisecond between successive calls, kept in the lastRx and lastTx fields, and the totals count
 * from startRx and startTx, so each first call only records a starting point and yields 0. The
 * single shared instance holds this state, so all callers share the same baselines.
 */
package com.sy.perfermence.tools;

import android.net.TrafficStats;
import android.util.Log;

import com.sy.perfermence.bean.AppTrafficModel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NetworkTool {

    private static NetworkTool networkTool;
    private final String TAG = "Network";
    private Long startTime;

    /**
     * Previous counter values and wall-clock times for the rate calculations; 0 means no sample
     * yet.
     */
    private long lastRxTime = 0;
    private long lastTxTime = 0;
    private long lastRx = 0;
    private long lastTx = 0;
    /**
     * Receive-byte baseline for getNetSpeed, seeded at construction.
     */
    private long total_data = 0;
    /**
     * When set, the next getRxAll or getTxAll call moves its baseline to the current counter and
     * clears the flag.
     */
    private boolean triggerReload = false;
    private long startRx = 0;
    private long startTx = 0;



    private Map<Integer, long[]> appRecords = new HashMap<>();


    public static NetworkTool getInstance() {
        if (networkTool == null) {
            synchronized (NetworkTool.class) {
                if (networkTool == null) {
                    networkTool = new NetworkTool();
                }
            }
        }
        return networkTool;

    }

    private NetworkTool() {
        total_data = TrafficStats.getTotalRxBytes();
    }

    public float[] getProcessData() {
        try {
            float rxTotal = getRxTotal();
            float rxAll = getRxAll();
            float txTotal = getTxTotal();
            float txAll = getTxAll();


            return new float[]{rxTotal, rxAll, txTotal, txAll};

        } catch (Exception e) {
            Log.e(TAG, "Catch Exception: " + e.getMessage(), e);
        }

        return new float[0];
    }

    /**
     * 下载速度
     */
    private float getRxTotal() {

        long currentTime = System.currentTimeMillis();
        long rxBytes = TrafficStats.getTotalRxBytes();

        float result = 0f;
        // With no previous sample, or a previous counter reading of 0, the call only records this
        // sample and returns 0.
        if (lastRxTime == 0 || lastRx == 0) {
            lastRxTime = currentTime;
            lastRx = rxBytes;
        } else {
            // Bytes per millisecond: 50,000 more bytes over 1,000 ms gives 50.0. Two calls in the
            // same millisecond divide by zero in float arithmetic, giving Infinity, or NaN when no
            // bytes arrived.
            result = (float) (rxBytes - lastRx) / (currentTime - lastRxTime);
            lastRx = rxBytes;
            lastRxTime = currentTime;

        }

        return result;

    }

    /**
     * 获取下载总量
     */
    private float getRxAll() {
        long result = 0L;

        long total_rx_bytes = TrafficStats.getTotalRxBytes();

        if (triggerReload) {
            startRx = total_rx_bytes;
            triggerReload = false;
        }

        if (startRx == 0) {
            startRx = total_rx_bytes;
        }

        // Counts from the first call's reading. If the counter was 1,000,000 then and is 1,002,048
        // now, this is 2,048 bytes, returned as 2.0 KB.
        result = total_rx_bytes - startRx;

        return result / 1024f;

    }

    private float getTxAll() {
        long total_tx_bytes = TrafficStats.getTotalTxBytes();
        if (startTx == 0) {
            startTx = total_tx_bytes;
        }
        // The difference is taken before the reload check, so a reload returns the count against
        // the old baseline, and only later calls count from the new one.
        long result = total_tx_bytes - startTx;

        if (triggerReload) {
            startTx = total_tx_bytes;
            triggerReload = false;
        }

        return result / 1024f;
    }

    /**
     * Send-side twin of getRxTotal, with the same first-call and bytes-per-millisecond behaviour.
     */
    public float getTxTotal() {

        long currentTime = System.currentTimeMillis();
        long txBytes = TrafficStats.getTotalTxBytes();

        float result = 0f;
        if (lastTxTime == 0 || lastTx == 0) {
            lastTxTime = currentTime;
            lastTx = txBytes;
        } else {
            result = (float) (txBytes - lastTx) / (currentTime - lastTxTime);
            lastTx = txBytes;
            lastTxTime = currentTime;

        }
        return result;



    }







    /**
     * Uses the first /proc/net/dev line containing appID. The fields after ':' are eight receive
     * columns followed by transmit columns, so field 0 is received bytes and field 8 is sent
     * bytes. An empty array when no line contains appID or the file can't be read.
     */
    public static long[] getSpeed(String appID) {
        BufferedReader br = null;
        String content = null;

        try {
            br = new BufferedReader(
                    new FileReader("/proc/net/dev"));
            String line;
            while ((line = br.readLine()) != null) {
                // Plain substring match, so the first line containing appID anywhere is used.
                if (line.contains(appID)) {
                    content = line;
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (content == null) {
            return new long[0];
        }
        String RX;
        String TX;
        // Drops the interface name up to the colon, leaving only the counters.
        content = content.substring(content.indexOf(':') + 1);

        String[] keyValue = new String[16];


        // Splitting on single spaces leaves empty strings between runs of spaces; only non-empty
        // pieces are stored, giving the columns in order.
        String[] arrayOfString = content.split("\\ ");
        int index = 0;
        for (int i = 0; i < arrayOfString.length; i++) {
            if (arrayOfString[i].length() > 0) {
                if (index > 16) {
                    break;
                }
                keyValue[index] = arrayOfString[i];
                index++;
            }
        }

        RX = keyValue[0];
        TX = keyValue[8];

        long[] result = new long[2];
        result[0] = Long.parseLong(RX);
        result[1] = Long.parseLong(TX);
        return result;

    }

    /**
     * Reads the uid's receive and send byte counts into an AppTrafficModel, and the device-wide
     * mobile and total byte and packet counts into locals; any exception is swallowed.
     */
    public void trafficMonitor(int uid) {
        try {
            long download = TrafficStats.getUidRxBytes(uid);
            long upload = TrafficStats.getUidTxBytes(uid);
            AppTrafficModel model = new AppTrafficModel();
            model.setDownload(download);
            model.setUpload(upload);

            // 注意这里有些设备得到的值有可能是UNSUPPORTED 无限接近Long的最大值
            long mobileRx = TrafficStats.getMobileRxBytes();/** 获取2G和3G网络接收字节数 */
            long mobileRxPacket = TrafficStats.getMobileRxPackets();/** 获取2G和3G网络接收包数 */
            long mobileTx = TrafficStats.getMobileTxBytes();/** 获取2G和3G网络发送字节数 */
            long mobileTxPacket = TrafficStats.getMobileTxPackets();/** 获取2G和3G网络发送包数 */
            long allRx = TrafficStats.getTotalRxBytes();/** 总的接受字节数，包含Mobile和WiFi等 */
            long allRxPacket = TrafficStats.getTotalRxPackets();/** 总的接受数据包数，包含Mobile和WiFi等 */
            long allTx = TrafficStats.getTotalTxBytes();/** 总的发送字节数，包含Mobile和WiFi等 */
            long allTxPacket = TrafficStats.getTotalTxPackets();/** 总的发送数据包数，包含Mobile和WiFi等 */
            long appRxBytes = TrafficStats.getUidRxBytes(uid);
            long appTxBytes = TrafficStats.getUidTxBytes(uid);
        } catch (Exception e) {
        }

    }


    /**
     * Returns bytes received since the last call divided by seconds, with truncation, e.g.
     * 10,000 bytes over 3 seconds gives 3333. A zero argument throws ArithmeticException.
     */
    private long getNetSpeed(int seconds) {
        long mNetSpeed;
        long total_data_new = TrafficStats.getTotalRxBytes();
        // On the first call this measures from the value read in the constructor.
        mNetSpeed = total_data_new - total_data;
        total_data = TrafficStats.getTotalRxBytes();
        return mNetSpeed / seconds;
    }

}

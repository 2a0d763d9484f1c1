/*
 * Reports memory figures in bytes: the current process's total PSS through executeMemoryData and
 * the device's total RAM through getTotalRam. getInstance lazily creates one shared instance under
 * a class lock, and the class keeps no other state. Each reader catches its own exceptions, prints
 * them and returns 0.
 */
package com.sy.perfermence.tools;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 内存获取工具
 */
public class MemoryTool {
    private static MemoryTool memoryTool;

    private MemoryTool() {

    }

    public static MemoryTool getInstance() {
        if (memoryTool == null) {
            synchronized (MemoryTool.class) {
                if (memoryTool == null) {
                    memoryTool = new MemoryTool();
                }
            }
        }
        return memoryTool;
    }


    /**
     * 获取内存数据
     */
    public float executeMemoryData(ActivityManager activityManager) {
        return getMemoryData(activityManager);
    }


    private float getMemoryData(ActivityManager activityManager) {
        float memoryData = 0.0f;
        try {
            Debug.MemoryInfo memoryInfo = null;
            // Above API level P, the calling process's memory is read directly through Debug. At P
            // and below, ActivityManager is queried with this process's pid; a null
            // activityManager there throws inside the try, so the method returns 0.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                memoryInfo = new Debug.MemoryInfo();
                Debug.getMemoryInfo(memoryInfo);
            } else {
                int[] pids = new int[]{android.os.Process.myPid()};
                Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);
                if (memoryInfos != null && memoryInfos.length > 0) {
                    memoryInfo = memoryInfos[0];
                }
            }

            // Total PSS is in kilobytes, so 2048 becomes 2,097,152 bytes; with no info the value
            // is 0.
            int totalPss = memoryInfo == null ? 0 : memoryInfo.getTotalPss();
            if (totalPss >= 0) {
                memoryData = totalPss * 1024L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memoryData;
    }

    /**
     * Takes the first token of the first line that splits into at least two whitespace-separated
     * fields. It returns 0 when it reaches a line mentioning Permission Denial. Otherwise it
     * strips a K: suffix, turns a decimal comma into a dot and divides by 1024, so "2048K: x"
     * gives 2.0.
     */
    private float parseMemoryData(String memoryData) throws IOException {

        String result = null;
        BufferedReader reader = null;
        InputStream is = new ByteArrayInputStream(memoryData.getBytes());
        reader = new BufferedReader(new InputStreamReader(is));
        String dataLine = null;
        while((dataLine = reader.readLine()) != null) {
            dataLine = dataLine.trim();
            if (dataLine.contains("Permission Denial")) {
                break;
            }
            String[] dataArr = dataLine.split("\\s+");
            if (dataArr != null &&  dataArr.length > 1) {
                result = dataArr[0];
                reader.close();
                break;
            }
        }

        // No usable line (end of data or permission denied)
        if (result == null) {
            return 0.0f;
        }

        if (!TextUtils.isEmpty(result) && result.contains("K:")) {
            result = result.replace("K:", "");
            if (result.contains(",")) {
                result = result.replace(",", ".");
            }
        }

        // A token that is not a number throws NumberFormatException, which is not caught here.
        return Float.parseFloat(result) / 1024;
    }


    /**
     * 获取总的内存大小
     * @return 内存大小
     */
    public long getTotalRam() {
        String path = "/proc/meminfo";
        String firstLine = null;
        long totalRam = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 4096);
            firstLine = bufferedReader.readLine();
            // The first line of /proc/meminfo reads like "MemTotal: 3882000 kB", so field 1 is the
            // kilobyte count, scaled to bytes on return; any failure leaves 0.
            String[] arrayOfString = firstLine.split("\\s+");
            totalRam = (long) Float.parseFloat(arrayOfString[1]);
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (totalRam * 1024);
    }

}

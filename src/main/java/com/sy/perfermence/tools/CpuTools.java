/*
 * Measures the running app's CPU load, device temperature, core count and memory use from /proc,
 * /sys, top and ActivityManager, and returns each reading as a float or count. executeCpuData
 * picks one of two CPU paths by API level: getCpuDataForO runs top once and parses it, and
 * getCPUData reads /proc/stat and the app's stat file. getCPUData and getCpuUsage each keep the
 * previous tick counts in fields and report the change since the last call, so their first call
 * returns 0 and later calls depend on the gap between calls. One lazily created shared instance
 * holds that state.
 */
package com.sy.perfermence.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sy.perfermence.PerformanceDataManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * cup使用率获取
 */

public class CpuTools {

    /**
     * Clock ticks per second, used to turn uptime milliseconds into ticks in getCpuUsage;
     * configClkTck replaces the default 100 with the value getconf prints.
     */
    private int CLK_TCK = 100;

    /**
     * Baseline for getCpuUsage, e.g. utime+stime of 500 ticks; 0 marks that no baseline has been
     * taken yet.
     */
    private long lastUsedCPUTime = 0L;
    private long lastRecordCPUTime = SystemClock.uptimeMillis();
    /**
     * The app's own /proc/<pid>/stat, resolved once from the pid at construction time.
     */
    private final File pidStatFile = new File("/proc/" + android.os.Process.myPid() + "/stat");

    private static CpuTools cpuTools;


    /**
     * Creates the shared instance on first use; the inner null check under the class lock stops
     * two threads that both saw null from each creating one.
     */
    public static CpuTools getInstance() {
        if (cpuTools == null) {
            synchronized (CpuTools.class) {
                if (cpuTools == null) {
                    cpuTools = new CpuTools();
                }
            }
        }
        return cpuTools;
    }

    /**
     * 地址一
     */
    private RandomAccessFile mProcStatFile;

    /**
     * 地址二
     */
    private RandomAccessFile mAppStatFile;

    /**
     * 总占位
     */
    private Long mLastCpuTime;

    /**
     * 某个线程占用值
     */
    private Long mLastAppCpuTime;

    /**
     * 命令参数
     */
    private final String[] cmd = {"sh", "-c", "getconf CLK_TCK"};

    private CpuTools() {
    }

    /**
     * cpu调用
     *
     * @return
     */
    public float executeCpuData() {
        // Uses the top-based reading on API 26 and above and the /proc/stat tick ratio below it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getCpuDataForO() : getCPUData();
    }
    /**
     * 统计内存
     *
     * @return
     */
    private float getPss() {
        // Returns the total PSS that ActivityManager reports for this process, in kilobytes; any
        // failure, such as a missing context, yields 0.
        android.os.Debug.MemoryInfo memoryInfo;
        int memSize;
        try {
            ActivityManager activityManager = (ActivityManager)
                    PerformanceDataManager.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
            android.os.Debug.MemoryInfo[] memInfo =
                    activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
            memoryInfo = memInfo[0];
            memSize = memoryInfo.getTotalPss();
        } catch (Exception e) {
            return 0;
        }
        return memSize;
    }

    /**
     * 兼容8
     *
     * @return
     */
    private float getCpuDataForO() {
        // Finds top's header line to learn which column holds CPU, then reads that column from the
        // first row that starts with this process's pid; if no such row is found, or the command
        // fails, it returns 0.
        java.lang.Process process = null;
        try {
            process = Runtime.getRuntime().exec("top -n 1");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            int cpuIndex = -1;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                int tempIndex = getCPUIndex(line);
                if (tempIndex != -1) {
                    cpuIndex = tempIndex;
                    continue;
                }
                // A row is only parsed once a header has set cpuIndex, so rows printed before the
                // header are skipped.
                if (line.startsWith(String.valueOf(android.os.Process.myPid())) && cpuIndex != -1) {
                    String[] param = line.split("\\s+");
                    if (param.length <= cpuIndex) {
                        continue;
                    }
                    String cpu = param[cpuIndex];
                    if (cpu.endsWith("%")) {
                        cpu = cpu.substring(0, cpu.lastIndexOf("%"));
                    }
                    // top can report more than 100 on multi-core devices, so the figure is scaled
                    // to the whole device, e.g. "200%" on 8 processors gives 25.
                    return Float.parseFloat(cpu) / Runtime.getRuntime().availableProcessors();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return 0;
    }

    /**
     * Returns the index of the first whitespace-separated field that contains "CPU", or -1 for a
     * line without it, which marks the line as not a header.
     */
    private int getCPUIndex(String line) {
        if (line.contains("CPU")) {
            String[] titles = line.split("\\s+");
            for (int i = 0; i < titles.length; i++) {
                if (titles[i].contains("CPU")) {
                    // Newer top heads the state and CPU columns as one "S[%CPU]", while its rows
                    // keep them apart, so the CPU figure is the next field.
                    return titles[i].startsWith("S[") ? i + 1 : i;
                }
            }
        }
        return -1;
    }

    /**
     * 执行
     *
     * @return
     */
    private float getCPUData() {
        try {
            // The two files are opened once and kept open; later calls rewind them to re-read the
            // current counters.
            if (mProcStatFile == null || mAppStatFile == null) {
                mProcStatFile = new RandomAccessFile("/proc/stat", "r");
                mAppStatFile = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");
            } else {
                mProcStatFile.seek(0L);
                mAppStatFile.seek(0L);
            }
            String procStatString = mProcStatFile.readLine();
            String appStatString = mAppStatFile.readLine();

            // The first /proc/stat line is "cpu" followed by two spaces, so splitting on a single
            // space leaves an empty field at 1, and fields 2 to 8 are user, nice, system, idle,
            // iowait, irq and softirq; fields 13 and 14 of the app stat line are its user and
            // system ticks.
            String[] procStats = procStatString.split(" ");
            String[] appStats = appStatString.split(" ");
            //总占位
            long cpuTime = Long.parseLong(procStats[2]) + Long.parseLong(procStats[3]) + Long.parseLong(procStats[4])
                    + Long.parseLong(procStats[5]) + Long.parseLong(procStats[6]) + Long.parseLong(procStats[7])
                    + Long.parseLong(procStats[8]);
            //当前时刻app占位
            long appTime = Long.parseLong(appStats[13]) + Long.parseLong(appStats[14]);
            // The first call only stores both totals as a baseline and reports 0; later calls
            // divide the app delta by the total delta, e.g. 30 app ticks out of 600 total gives 5.
            if (mLastCpuTime == null && mLastAppCpuTime == null) {
                mLastCpuTime = cpuTime;
                mLastAppCpuTime = appTime;
                return 0;
            }
            //占位时间
            long cpuTimeDelta = cpuTime - mLastCpuTime;
            //app占用 = 所有-上一次 * 100
            float value = (float) (appTime - mLastAppCpuTime) / cpuTimeDelta * 100.0F;
            // Baselines move forward on every successful read, so each value covers only the time
            // since the previous call.
            mLastCpuTime = cpuTime;
            mLastAppCpuTime = appTime;
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 解析top输出中的cpu占用
     *
     * @return
     */
    private float parseCPUData(String line) throws IOException {
        // Scans text that may hold several lines; a "Permission Denial" line stops the scan with
        // 0, otherwise the first line with at least two fields gives its first field with "%"
        // removed, e.g. "12% S" gives 12.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(line.getBytes());
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.contains("Permission Denial")) {
                return 0;
            }
            String[] cpuInfos = line.split("\\s+");
            if (cpuInfos != null && cpuInfos.length > 1) {
                reader.close();
                return Float.parseFloat(cpuInfos[0].replace("%", ""));
            }
        }
        return 0;
    }

    public float getCpuUsage() {
        try (FileInputStream fileInputStream = new FileInputStream(pidStatFile);
             InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {

            // Fields 13 and 14 of the space-split stat line are the process's user and system
            // ticks.
            String line = bufferedReader.readLine();
            String[] strings = line.split(" ");
            long utime = Long.parseLong(strings[13]);
            long stime = Long.parseLong(strings[14]);
            long sumCPUTime = utime + stime;
            // The first call only takes the baseline, like getCPUData.
            long usedCPUTime = lastUsedCPUTime == 0L ? 0L : sumCPUTime - lastUsedCPUTime;
            long recordCPUTime = SystemClock.uptimeMillis();
            // Elapsed wall time since the last call, starting from construction time for the first
            // call.
            long recordDelTime = recordCPUTime - lastRecordCPUTime;
            float jiffies = recordDelTime / 1000F * CLK_TCK; // 系统jiffies
            // Example: 50 used ticks over 2000 ms at 100 ticks per second is 50/200*100 = 25, and
            // with 4 processors the result is 6.25.
            float cpuUsage = usedCPUTime / jiffies * 100 / Runtime.getRuntime().availableProcessors();
            lastUsedCPUTime = sumCPUTime;
            lastRecordCPUTime = recordCPUTime;
            return cpuUsage;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Runs getconf through sh and parses its first output line as the tick rate; an IOException
     * leaves CLK_TCK unchanged.
     */
    private void configClkTck() {
        try {
            java.lang.Process process = Runtime.getRuntime().exec(cmd);
            try (InputStream inputStream = process.getInputStream();
                 InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                 BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {

                String tck = bufferedReader.readLine();
                CLK_TCK = Integer.parseInt(tck);
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public float getCpuTemp() {
        List<String> errors = new ArrayList<>();
        BufferedReader br = null;
        float temp = 0;

        try {
            File folder = new File("/sys/class/thermal/");
            // Only entries named thermal_zone followed by digits count as sensors; listFiles
            // returns null for an unreadable folder, and the resulting exception is caught with
            // temp left at 0.
            final File[] files = folder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (Pattern.matches("thermal_zone[0-9]+", file.getName()))
                        return true;
                    return false;
                }
            });
            final int numHardThermalSensors = files.length;

            if (numHardThermalSensors > 0) {
                // 只读取第一个传感器，单位为千分之一摄氏度
                br = new BufferedReader(new FileReader("/sys/class/thermal/thermal_zone0/temp"));
                String line = br.readLine();
                if (line != null) {
                    // A reading of 45000 becomes 45.0; negative readings leave the result at 0.
                    final long tempVal = Long.parseLong(line);
                    if (tempVal >= 0) {
                        temp = (float) (tempVal / 1000.0);
                    }
                }
            }
        } catch (FileNotFoundException fnfe) {
            errors.add(fnfe.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return temp;
    }


    /**
     * Counts the cpuN entries under /sys/devices/system/cpu; if listFiles returns null or access
     * is denied, it reports 1.
     */
    public static int getNumberOfCPUCores() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // 低版本系统按单核处理
            return 1;
        }
        int cores;
        try {
            cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
        } catch (SecurityException e) {
            cores = 1;
        } catch (NullPointerException e) {
            cores = 1;
        }
        return cores;
    }

    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            // 匹配 cpu 后跟数字的目录名
            if (path.startsWith("cpu")) {
                // Every character after the "cpu" prefix must be a digit, so cpu0 and cpu12 pass
                // while cpufreq and cpuidle fail.
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };


    /**
     * Both values are in kilobytes, since availMem in bytes is divided by 1024; e.g. total 4000000
     * with 1000000 available gives (4000000-1000000)/4000000*100 = 75.
     */
    public float getUsedPercentValue(Context context) {
        long totalMemorySize = getTotalMemory();
        long availableSize = getAvailableMemory(context) / 1024;
        float percent = (totalMemorySize - availableSize) / (float) totalMemorySize * 100;
        return percent;
    }

    /**
     * 获取当前可用内存，返回数据以字节为单位。
     *
     * @param context 可传入应用程序上下文。
     * @return 当前可用内存。
     */
    private long getAvailableMemory(Context context) {
        // Reads the system-wide available memory from ActivityManager, in bytes.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * 获取系统总内存,返回数据以KB为单位。
     *
     * @return 系统总内存。
     */
    private long getTotalMemory() {
        FileReader fileReader;
        BufferedReader bufferedReader;
        String str1;
        long initialMemory = 0L;
        try {
            // Only the first line of meminfo is read, and the result relies on MemTotal being on
            // it; an IOException returns 0.
            fileReader = new FileReader("/proc/meminfo");
            bufferedReader = new BufferedReader(fileReader, 2048);
            str1 = bufferedReader.readLine();
            // meminfo中的 MemTotal字段表示内存大小，单位：KB(1024字节)
            int startIndex = str1.indexOf("MemTotal:");
            str1 = str1.substring(startIndex);

            bufferedReader.close();
            // Drops every non-digit, so "MemTotal:  3875412 kB" becomes 3875412.
            String num = str1.replaceAll("\\D+", "");
            initialMemory = Integer.parseInt(num);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return initialMemory;
    }
}

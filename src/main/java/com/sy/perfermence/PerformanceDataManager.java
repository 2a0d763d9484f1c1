/*
 * Samples CPU, memory, network and battery figures on a background handler thread and keeps the
 * latest values in fields, which DataMakeTools turns into a performance record along with an
 * optional game-info string. The class is a lazily created singleton, and initConfig must run
 * first. Most public calls return at once unless DataMakeTools reports a non-empty session id.
 * start builds the thread and handler and queues the first message of each sampling loop one
 * second later. stop removes those messages, quits the thread and emits one last record from the
 * cached values.
 */
package com.sy.perfermence;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.WindowManager;

import com.sy.perfermence.bean.BatteryInfoBean;
import com.sy.perfermence.bean.CpuInfoBean;
import com.sy.perfermence.bean.FpsBean;
import com.sy.perfermence.bean.MemoryInfoBean;
import com.sy.perfermence.bean.NetWorkInfoBean;
import com.sy.perfermence.callback.Completion;
import com.sy.perfermence.config.PerformanceConfig;
import com.sy.perfermence.tools.BatteryTool;
import com.sy.perfermence.tools.CpuTools;
import com.sy.perfermence.tools.DataMakeTools;
import com.sy.perfermence.tools.MemoryTool;
import com.sy.perfermence.tools.NetworkTool;
import com.sy.perfermence.tools.TagUtils;
import com.sy.perfermence.utils.EmuCheckUtil;
import com.sy.perfermence.utils.LogCatUtil;
import com.sy.perfermence.utils.SystemUtil;
import com.sy.perfermence.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class PerformanceDataManager {

    private final String TAG = "PerformanceDataManager";

    /**
     * Holds the single instance; getInstance creates it on the first call and returns the same one
     * after that.
     */
    private static PerformanceDataManager performanceDataManager;
    public Context mContext;
    /**
     * Set by start and cleared by stop; insertGameInfo records nothing while it is false.
     */
    public static boolean isStart = false;

    /**
     * handler msg
     */
    private final static int MSG_CPU = 1;
    /**
     * These message codes, read from Message.what, tell mNormalHandler which of its four sampling
     * loops a message belongs to.
     */
    private final static int MSG_MEMORY = 2;
    private final static int MSG_NET_FLOW = 4;
    private final static int MSG_BATTERY = 5;
    /**
     * Both are created in start and set back to null in stop, and stop's early return tests
     * mNormalHandler against null.
     */
    private HandlerThread mHandlerThread;
    private Handler mNormalHandler;

    private WindowManager mWindowManager;

    private final int MAX_FRAME_RATE = 60;
    private final int NORMAL_MEMORY_SAMPLING_TIME = 16 * 1000;//内存采样频率
    private final int NORMAL_CPU_SAMPLING_TIME = 5 * 1000;//cpu采样频率
    private final int NORMAL_BATTERY_SAMPLING_TIME = 4 * 1000;//电池采样频率
    public final int NORMAL_UPLOAD_TIME = 5 * 1000;//上传频率
    /**
     * Delay in milliseconds before the first message of each loop, so the first samples come one
     * second after start.
     */
    private final int NORMAL_SAMPLING_TIME = 1000;

    /**
     * initConfig replaces this with the display refresh rate cast to int, so 90.0 Hz gives 90 and
     * 59.94 Hz gives 59.
     */
    private int mMaxFrameRate = MAX_FRAME_RATE;
    private int mLastFrameRate = MAX_FRAME_RATE;
    /**
     * Written by thread-pool tasks and read by stop, insertGameInfo and FrameRateRunnable; both
     * stay 0 until the first sample finishes.
     */
    private float mLastCpuData;
    private float mLastMemoryData;

    private float mMaxMemory;
    /**
     * Stays null until the first MSG_NET_FLOW message runs, and is passed on to makePerData as it
     * is.
     */
    private float[] networks = null;
    private ActivityManager mActivityManager;

    /**
     * Bound to the main looper so FrameRateRunnable can repost itself on the UI thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String userId = "";
    private String expand = "";
    private String extraAppid = "";

    public String getExtraAppid() {
        return extraAppid;
    }

    public String getExpand() {
        return expand;
    }

    public String getUserId() {
        return userId;
    }

    public Context getContext() {
        return mContext;
    }

    private PerformanceDataManager() {
    }

    /**
     * Runs the read on the thread pool so the handler thread is not blocked; the value arrives
     * later, so a read straight after this call can still see the previous sample.
     */
    private void executeCpuData() {
        ThreadPoolManager.getInstence().putExecutableTasks(new Runnable() {
            @Override
            public void run() {
                mLastCpuData = CpuTools.getInstance().executeCpuData();
            }
        });
    }

    /**
     * Needs mActivityManager from initConfig; the result lands in mLastMemoryData once the pool
     * task finishes.
     */
    private void executeMemoryData() {
        ThreadPoolManager.getInstence().putExecutableTasks(new Runnable() {
            @Override
            public void run() {
                mLastMemoryData = MemoryTool.getInstance().executeMemoryData(mActivityManager);
            }
        });
    }

    public static PerformanceDataManager getInstance() {
        if (performanceDataManager == null) {
            synchronized (PerformanceDataManager.class) {
                if (performanceDataManager == null)
                    performanceDataManager = new PerformanceDataManager();
            }
        }
        return performanceDataManager;
    }

    /**
     * Stores the context and system services and reads the refresh rate, then hands the ids and
     * callback to DataMakeTools. Later calls only work once DataMakeTools has a non-empty session
     * id, because initSuc checks for it.
     */
    public void initConfig(Context context, String extraAppid, String deviceId, String gameVersion, Completion completion) {
        LogCatUtil.w(TAG, "initConfig", "extraAppid: " + extraAppid + ",deviceId: " + deviceId + ",gameVersion: " + gameVersion);
        this.extraAppid = extraAppid;
        EmuCheckUtil.init(context);
        this.mContext = context;
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (mWindowManager != null) {
            mMaxFrameRate = (int) mWindowManager.getDefaultDisplay().getRefreshRate();
        } else {
            mMaxFrameRate = MAX_FRAME_RATE;
        }
        DataMakeTools.getInstance().init(extraAppid, deviceId, gameVersion, completion);
    }
    /**
     * Returns with nothing started when there is no session. The handler must exist before the
     * four startMonitor calls at the end, since each of them posts to it.
     */
    public void start() {
        if (!initSuc())
            return;
        isStart = true;

        LogCatUtil.w(TAG, "start", "");
        // The thread is started before the handler is built, because the handler takes the
        // thread's looper.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("handler-thread");
            mHandlerThread.start();
        }
        if (mNormalHandler == null)
            mNormalHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Each message posts itself again through this handler after handling, so one
                    // initial send starts a repeating loop. Only removeMessages in the matching stop
                    // method, or quitting the thread, ends it.
                    if (msg.what == MSG_CPU) {
                        // The read is skipped while the app is in the background, but the message
                        // is still sent again, so sampling resumes once the app comes back to the
                        // foreground.
                        if (SystemUtil.getInstance().isForeground(getContext())) {
                            executeCpuData();
                        }
                        sendEmptyMessageDelayed(MSG_CPU,
                                NORMAL_CPU_SAMPLING_TIME);
                    } else if (msg.what == MSG_MEMORY) {
                        if (SystemUtil.getInstance().isForeground(getContext())) {
                            executeMemoryData();
                        }
                        sendEmptyMessageDelayed(MSG_MEMORY, NORMAL_MEMORY_SAMPLING_TIME);
                    } else if (msg.what == MSG_NET_FLOW) {
                        // Unlike CPU and memory, this read runs on the handler thread itself and
                        // repeats every four seconds using the battery interval.
                        networks = NetworkTool.getInstance().getProcessData();
                        sendEmptyMessageDelayed(MSG_NET_FLOW, NORMAL_BATTERY_SAMPLING_TIME);
                    } else if (msg.what == MSG_BATTERY) {
                        // Refreshes battery data every four seconds; the values are read later
                        // through getBatterys.
                        BatteryTool.getInstance().initBatteryInfo();
                        sendEmptyMessageDelayed(MSG_BATTERY, NORMAL_BATTERY_SAMPLING_TIME);
                    }
                }
            };
        // Each call sets its PerformanceConfig flag and queues its loop's first message one
        // NORMAL_SAMPLING_TIME later.
        startMonitorMemoryInfo();
        startMonitorCPUInfo();
        startMonitorBetteryInfo();
        startMonitorNetFlowInfo();
    }


    public void stop() {
        // Nothing was started, or it was stopped already.
        if (!initSuc() || mNormalHandler == null)
            return;
        isStart = false;
        LogCatUtil.w(TAG, "stop", "");
        // Pending messages are removed while the handler still exists, before the thread quits and
        // both fields are set to null; a later start then builds a new thread and handler.
        stopMonitorMemoryInfo();
        stopMonitorBetteryInfo();
        stopMonitorNetFlowInfo();
        stopMonitorCPUInfo();
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        mHandlerThread = null;
        mNormalHandler = null;
        TagUtils.getInstance().stopAllTag();
        // The final record uses whatever was cached last with an empty game-info string; pool
        // tasks still running may change the cached values afterwards.
        DataMakeTools.getInstance().makePerData(mLastCpuData, mLastMemoryData, BatteryTool.getInstance().getBatterys(), networks, "");
    }

    /**
     * Sets the global logging flag, with no session check.
     */
    public void setDebug(boolean isDebug) {
        LogCatUtil.DEBUG = isDebug;
    }

    public void beginWithTag(String tagName) {
        if (!initSuc())
            return;
        LogCatUtil.w(TAG, "beginWithTag", tagName);
        TagUtils.getInstance().addTag(tagName);
    }

    /**
     * A null or empty name clears every tag; any other name is passed to changeTag.
     */
    public void endWithTag(String tagName) {
        if (!initSuc())
            return;
        LogCatUtil.w(TAG, "endWithTag", tagName);
        if (TextUtils.isEmpty(tagName)) {
            TagUtils.getInstance().removeAllTag();
        } else {
            TagUtils.getInstance().changeTag(tagName);
        }
    }

    /**
     * Both checks must pass: a session must exist and monitoring must be running. The record is
     * built from the cached samples, not fresh ones.
     */
    public void insertGameInfo(String gameInfo) {
        if (!initSuc())
            return;
        if (!isStart)
            return;
        LogCatUtil.w(TAG, "insertGameInfo", gameInfo);
        DataMakeTools.getInstance().makePerData(mLastCpuData, mLastMemoryData, BatteryTool.getInstance().getBatterys(), networks, gameInfo);
    }

    public void setUserId(String userId) {
        // Logging happens before the session check, so the call is logged even when it is ignored.
        LogCatUtil.w(TAG, "setUserId", userId);
        if (!initSuc())
            return;
        this.userId = userId;
    }

    public void setExpand(String expand) {
        if (!initSuc())
            return;
        LogCatUtil.w(TAG, "setExpand", expand);
        this.expand = expand;
    }

    /**
     * Only sets the flag; unlike the other start methods, it posts no message.
     */
    private void startMonitorFrameInfo() {
        PerformanceConfig.FPS_STATUS = true;

    }

    private void stopMonitorFrameInfo() {
        PerformanceConfig.FPS_STATUS = false;
    }

    private void startMonitorCPUInfo() {
        PerformanceConfig.CPU_STATUS = true;
        mNormalHandler.sendEmptyMessageDelayed(MSG_CPU, NORMAL_SAMPLING_TIME);
    }

    private void startMonitorNetFlowInfo() {
        PerformanceConfig.NETWORK_STATUS = true;
        mNormalHandler.sendEmptyMessageDelayed(MSG_NET_FLOW, NORMAL_SAMPLING_TIME);
    }

    private void stopMonitorNetFlowInfo() {
        PerformanceConfig.NETWORK_STATUS = false;
        mNormalHandler.removeMessages(MSG_NET_FLOW);
    }

    private void startMonitorBetteryInfo() {
        PerformanceConfig.BATTERY_STATUS = true;
        mNormalHandler.sendEmptyMessageDelayed(MSG_BATTERY, NORMAL_SAMPLING_TIME);
    }

    private void stopMonitorBetteryInfo() {
        PerformanceConfig.BATTERY_STATUS = false;
        mNormalHandler.removeMessages(MSG_BATTERY);
    }


    private void stopMonitorCPUInfo() {
        PerformanceConfig.CPU_STATUS = false;
        mNormalHandler.removeMessages(MSG_CPU);
    }

    private void startMonitorMemoryInfo() {
        PerformanceConfig.RAM_STATUS = true;
        mNormalHandler.sendEmptyMessageDelayed(MSG_MEMORY, NORMAL_SAMPLING_TIME);
    }

    private void stopMonitorMemoryInfo() {
        PerformanceConfig.RAM_STATUS = false;
        mNormalHandler.removeMessages(MSG_MEMORY);
    }

    /**
     * Logs the session id on every call, then reports whether it is non-empty.
     */
    private boolean initSuc() {
        LogCatUtil.w(TAG, "initSuc", "sessionId: " + DataMakeTools.getInstance().getSessionId());
        return !TextUtils.isEmpty(DataMakeTools.getInstance().getSessionId());
    }

    /**
     * Plays two roles. As a Runnable it reposts itself on the main thread every NORMAL_UPLOAD_TIME
     * and builds beans from the cached samples on the pool. As a frame callback it records a
     * timestamp for each frame.
     */
    private class FrameRateRunnable implements Runnable, Choreographer.FrameCallback {

        private FpsBean fpsBean;
        /**
         * doFrame tasks fill fpsBeans, and each run moves its contents into currentFpsBeans; both
         * lists are changed from pool threads.
         */
        List<FpsBean> fpsBeans = new ArrayList<>();
        List<FpsBean> currentFpsBeans = new ArrayList<>();

        private float[] bats;
        private float[] nets;

        private CpuInfoBean cpuInfoBean = null;
        private MemoryInfoBean memoryInfoBean = null;
        private BatteryInfoBean batteryInfoBean = null;
        private NetWorkInfoBean netWorkInfoBean = null;


        private long time = 0;

        @Override
        public void run() {
            ThreadPoolManager.getInstence().putExecutableTasks(new Runnable() {
                @Override
                public void run() {
                    // Copying and then clearing gives each upload period its own frame list and
                    // starts the next period empty.
                    currentFpsBeans.clear();
                    currentFpsBeans.addAll(fpsBeans);
                    fpsBeans.clear();
                    if (SystemUtil.getInstance().isForeground(getContext())) {
                        bats = BatteryTool.getInstance().getBatterys();
                        nets = NetworkTool.getInstance().getProcessData();
                        //cpu信息
                        cpuInfoBean = new CpuInfoBean();
                        cpuInfoBean.setCpuRate(mLastCpuData);
                        //内存信息
                        memoryInfoBean = new MemoryInfoBean();
                        memoryInfoBean.setMemoryRate(mLastMemoryData);
                        //流量信息
                        netWorkInfoBean = new NetWorkInfoBean();
                        // Indexes 0 and 2 are used as the wifi download and upload figures, so a
                        // non-null array needs at least three elements.
                        if (nets != null) {
                            netWorkInfoBean.setWifiDownload(nets[0]);
                            netWorkInfoBean.setWifiUpload(nets[2]);
                        }
                        //电池信息
                        if (batteryInfoBean == null) batteryInfoBean = new BatteryInfoBean();
                        if (bats != null)
                            batteryInfoBean.setBatteryLevel(bats[0]);
                    }
                }
            });
            mMainHandler.postDelayed(this, NORMAL_UPLOAD_TIME);
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            ThreadPoolManager.getInstence().putExecutableTasks(new Runnable() {
                @Override
                public void run() {
                    // Pairs the Choreographer frame time in nanoseconds with the wall-clock time
                    // in milliseconds, stored as a string.
                    fpsBean = new FpsBean(frameTimeNanos, System.currentTimeMillis() + "");
                    if (fpsBeans != null) fpsBeans.add(fpsBean);
                }
            });
            // A frame callback fires only once, so it registers itself again to be called for the
            // next frame.
            Choreographer.getInstance().postFrameCallback(this);
        }
    }
}

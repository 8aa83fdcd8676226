/*
 * Holds one process-wide IDeviceInfo and forwards every memory and CPU query to it. Until init
 * supplies a delegate, each query returns a fixed fallback: 0 for sizes, false for low memory, an
 * empty string for summaries and {0, 0} for CPU rates. Callers reach it through getInstance, so
 * the delegate set once is shared by every caller in the process.
 */
package com.ju.lib.utils.system;

import com.ju.lib.utils.log.LogUtil;

public class DevicePerf implements IDeviceInfo {

    private static final String TAG = "DevicePerf";

    private static final String STR_INVALID = "";
    private static final long LONG_INVALID = 0;

    private static final DevicePerf sInstance = new DevicePerf();

    public static DevicePerf getInstance() {
        return sInstance;
    }

    /**
     * Stays null until the first non-null init, and never changes after that.
     */
    private IDeviceInfo mDeviceInfo = null;

    private DevicePerf() {
        //nothing.
    }

    //可以传一个具体实现，也可不设，不设的话保持返回0、空即可。
    public void init(final IDeviceInfo info) {
        // A null argument is ignored and leaves any existing delegate in place.
        if (null == info) {
            return;
        }
        // Only the first delegate is kept; a later init, even with a different object, is logged
        // and dropped.
        if (null != mDeviceInfo) {
            LogUtil.i(TAG, "init duplicate, " + mDeviceInfo + " --> " + info);
            return;
        }
        LogUtil.i(TAG, "init first --> " + info);
        mDeviceInfo = info;
    }

    @Override
    public long getMemDeviceTotal() {
        return null != mDeviceInfo ? mDeviceInfo.getMemDeviceTotal() : LONG_INVALID;
    }

    @Override
    public long getMemDeviceFree() {
        return null != mDeviceInfo ? mDeviceInfo.getMemDeviceFree() : LONG_INVALID;
    }

    @Override
    public boolean isLowMem() {
        return null != mDeviceInfo && mDeviceInfo.isLowMem();
    }

    @Override
    public long getMemAppVss() {
        return null != mDeviceInfo ? mDeviceInfo.getMemAppVss() : LONG_INVALID;
    }

    @Override
    public long getMemAppPss() {
        return null != mDeviceInfo ? mDeviceInfo.getMemAppPss() : LONG_INVALID;
    }

    @Override
    public long getMemAppDalvik() {
        return null != mDeviceInfo ? mDeviceInfo.getMemAppDalvik() : LONG_INVALID;
    }

    @Override
    public long getMemAppNative() {
        return null != mDeviceInfo ? mDeviceInfo.getMemAppNative() : LONG_INVALID;
    }

    @Override
    public String getSummaryMem() {
        return null != mDeviceInfo ? mDeviceInfo.getSummaryMem() : STR_INVALID;
    }

    @Override
    public double[] getCpuRate(final String procName) {
        // The fallback builds a fresh two-element array on each call, so a caller changing it
        // affects no one else.
        return null != mDeviceInfo ? mDeviceInfo.getCpuRate(procName) : new double[]{LONG_INVALID, LONG_INVALID};
    }

    @Override
    public String getSummaryCpu(final String procName) {
        return null != mDeviceInfo ? mDeviceInfo.getSummaryCpu(procName) : STR_INVALID;
    }

}

package com.ju.lib.utils.system;

/**
 * Contract that DevicePerf forwards to. Without an implementation, DevicePerf answers 0, false, ""
 * or {0, 0} instead.
 */
public interface IDeviceInfo {

    //设备总内存大小.
    long getMemDeviceTotal();

    //设备剩余内存大小.
    long getMemDeviceFree();

    //当前设备是否运行在低内存模式.
    boolean isLowMem();

    ////////////////////////////////////////////////////////////////////

    //应用虚拟内存大小(VSS).
    long getMemAppVss();

    //应用实际使用内存，结果在所有进程之间<includingSwappedOut>不重叠.  单位KB.
    long getMemAppPss();

    //应用java层占用内存， 单位KB.
    long getMemAppDalvik();

    //应用native层占用内存，单位kb.
    long getMemAppNative();

    //应用当前进程占用内存，汇总，第一行dalvik，第二行native，最后PSS的结果.
    String getSummaryMem();

    /**
     * 应用当前的Cpu数据，  double[0]=user 用户占比，double[1]=system 内核占比. 最大值1.0
     * @param procName  待查询进程名，如com.example.app.
     * @return          double[0]=user 用户占比，double[1]=system 内核占比.
     */
    double[] getCpuRate(final String procName);

    /**
     * 获取当前应用Cpu概要信息: user, system, idle, iowait, software irq ticks.
     * @param procName  待查询进程名，如com.example.app.
     */
    String getSummaryCpu(final String procName);

}

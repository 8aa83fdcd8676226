/*
 * Supplies process and app facts for data reporting (version code and name, process id and name,
 * main-process and main-thread checks), plus a null-tolerant comparison of string maps. Version
 * and process values are found lazily on first request and kept in static fields, so later calls
 * return the cached string without asking the system again. A lookup that yields nothing leaves
 * its field empty and returns a fixed unknown marker, so the next call tries again. The process
 * name comes from up to three sources tried in turn, stopping at the first non-empty answer.
 */
package com.ju.lib.datareportV2.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.utils.system.ProcessUtil;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * 系统操作工具类
 *
 */
public class SystemUtils {
  public static final String TAG = SystemUtils.class.getSimpleName();
  public static final String UNKNOWN_PROCESS_NAME = "unknownProcessName";
  public static final String UNKNOWN_APP_VERSION_CODE = "unknownAppVersionCode";
  public static final String UNKNOWN_APP_VERSION_NAME = "unknownAppVersionName";
  public static final String LINE_SEPARATOR = System.lineSeparator();

  /**
   * Lazily filled caches; null or empty means not yet resolved, which each getter checks before
   * doing any system work.
   */
  private static String sCurProcessId;
  private static String sCurProcessName;
  private static String sAppVersionCode;
  private static String sAppVersionName;

  private SystemUtils() {}

  /**
   * 获取app的构建版本号
   *
   * @param context 上下文
   * @return String
   */
  public static String getAppVersionCode(Context context) {
    if (!NullUtils.isEmpty(sAppVersionCode)) {
      return sAppVersionCode;
    }

    if (context == null) {
      return UNKNOWN_APP_VERSION_CODE;
    }

    // Fills both version fields in one lookup, so a later getAppVersionName call is also served
    // from the cache.
    parsePackageInfo(context);

    if (!NullUtils.isEmpty(sAppVersionCode)) {
      return sAppVersionCode;
    } else {
      // Reached when the package lookup failed; the field stays empty, so a later call tries
      // again.
      return UNKNOWN_APP_VERSION_CODE;
    }
  }

  /**
   * 获取app的当前版本名称
   *
   * @param context 上下文
   * @return String
   */
  public static String getAppVersionName(Context context) {
    if (!NullUtils.isEmpty(sAppVersionName)) {
      return sAppVersionName;
    }

    if (context == null) {
      return UNKNOWN_APP_VERSION_NAME;
    }

    parsePackageInfo(context);

    if (!NullUtils.isEmpty(sAppVersionName)) {
      return sAppVersionName;
    } else {
      // A package with a null versionName leaves this field empty, so each call re-parses the
      // package info and ends here.
      return UNKNOWN_APP_VERSION_NAME;
    }
  }

  /**
   * 解析应用的安装包信息，包括versionCode和versionName
   */
  private static void parsePackageInfo(Context context) {
    if (context == null) {
      return;
    }

    PackageManager packageManager = context.getPackageManager();
    // Skips the lookup only when both fields are already set; if either is missing, both are read
    // again and overwritten together.
    if (!NullUtils.isAnyEmpty(sAppVersionCode, sAppVersionName)) {
      return;
    }

    PackageInfo packageInfo = null;
    try {
      packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      LogReportUtils.writeLog(TAG, "*** illegal_state ***", "parsePackageInfo() fail",
          "->", "PackageManager.NameNotFoundException =", e);
    }
    if (packageInfo == null) {
      return;
    }

    // versionCode is an int, so once a PackageInfo is found the code field is never empty;
    // versionName may still be null.
    sAppVersionCode = String.valueOf(packageInfo.versionCode);
    sAppVersionName = packageInfo.versionName;
  }

  /**
   * 获取当前进程名称
   *
   * @return 返回当前进程名称
   */
  public static String getCurrentProcessName(Context context) {
    if (!NullUtils.isEmpty(sCurProcessName)) {
      return sCurProcessName;
    }

    // Each source's result is stored even when empty and is then overwritten by the next source;
    // an empty final result returns the unknown marker without leaving it cached.
    sCurProcessName = getCurrentProcessNameByApplication();
    if (!NullUtils.isEmpty(sCurProcessName)) {
      return sCurProcessName;
    }

    sCurProcessName = getCurrentProcessNameByActivityThread();
    if (!NullUtils.isEmpty(sCurProcessName)) {
      return sCurProcessName;
    }

    sCurProcessName = getCurrentProcessNameByActivityManager(context);
    if (!NullUtils.isEmpty(sCurProcessName)) {
      return sCurProcessName;
    }

    return UNKNOWN_PROCESS_NAME;
  }

  public static String getCurrentProcessId() {
    if (!NullUtils.isEmpty(sCurProcessId)) {
      return sCurProcessId;
    }

    // A process keeps its pid for its whole life, so it is read once and kept.
    sCurProcessId = String.valueOf(android.os.Process.myPid());
    return sCurProcessId;
  }

  /**
   * 第一种方式：通过Application（注：并为100%保证返回非空内容）
   */
  private static String getCurrentProcessNameByApplication() {
    // Application.getProcessName() exists only from API level 28; older devices get an empty
    // string and fall through to the next source.
    if (Build.VERSION.SDK_INT >= 28) {
      return Application.getProcessName();
    }
    return "";
  }

  /**
   * 第二种方式：通过反射ActivityThread获取当前进程名
   *
   * @return Returns the name of the current process, or an empty string if it failed.
   */
  private static String getCurrentProcessNameByActivityThread() {
    String processName = "";

    // Reflection to call ActivityThread.currentProcessName().
    try {
      // Loads the framework class without initializing it and looks up its no-argument
      // currentProcessName method; any reflection failure is logged and yields an empty string.
      @SuppressLint("PrivateApi") final Method declaredMethod =
          Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader())
              .getDeclaredMethod("currentProcessName", new Class[0]);
      declaredMethod.setAccessible(true);
      // Invoked with a null receiver, as for a static method; a result that is not a String leaves
      // the name empty.
      final Object result = declaredMethod.invoke(null, new Object[0]);
      if (result instanceof String) {
        processName = (String) result;
      }
    } catch (Exception e) {
      LogReportUtils.writeLog(TAG, "getCurrentProcessNameByActivityThread() exception",
          "->", e);
    }
    return processName;
  }

  /**
   * 第三种方式：通过ActivityManager获取当前进程名
   */
  private static synchronized String getCurrentProcessNameByActivityManager(Context context) {
    if (context == null) {
      return "";
    }

    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
    if (infos == null) {
      return "";
    }
    int pid = android.os.Process.myPid();
    // Looks for the running-process entry whose pid equals this process's; other pids and null
    // names are skipped, and no match gives an empty string.
    for (ActivityManager.RunningAppProcessInfo processInfo : infos) {
      if (processInfo.pid != pid) {
        continue;
      }
      if (processInfo.processName != null) {
        return processInfo.processName;
      }
    }
    return "";
  }

  public static boolean isInMainThread() {
    return Thread.currentThread() == Looper.getMainLooper().getThread();
  }

  public static boolean isSameMap(Map<String, String> map1, Map<String, String> map2) {
    boolean isEmpty1 = NullUtils.isMapEmpty(map1);
    boolean isEmpty2 = NullUtils.isMapEmpty(map2);
    // Null and empty maps count as equal to each other: if map1 is empty, the answer is whether
    // map2 is empty too.
    if (isEmpty1) {
      return isEmpty2;
    }

    // Here map1 is non-empty, so an empty map2 gives false.
    if (isEmpty2) {
      return isEmpty1;
    }

    if (map1.size() != map2.size()) {
      return false;
    }
    for (Map.Entry<String, String> entry : map1.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      String value2 = map2.get(key);
      // A null value matches only when map2 maps the same key to null, and containsKey tells that
      // apart from an absent key; e.g. {a=null} against {b=null} has equal sizes, but map2 lacks
      // a, so the result is false.
      if (value == null ? value2 != null || !map2.containsKey(key) : !value.equals(value2)) {
        return false;
      }
    }

    return true;
  }

  public static boolean isMainProcess(Context context) {
    // A missing context, or an empty process or package name below, defaults to true, so the
    // process counts as main whenever it cannot be told apart.
    if (context == null) {
      return true;
    }

    String processName = ProcessUtil.getProcessName(context);
    String mainProcessName = context.getPackageName();
    LogReportUtils.writeLog(TAG, "isMainProcess()", "->", "processName =",
        processName, ", mainProcessName = ", mainProcessName);
    if (TextUtils.isEmpty(processName) || TextUtils.isEmpty(mainProcessName)) {
      return true;
    }

    // The main process is the one whose name equals the package name; any other name gives false.
    return TextUtils.equals(processName, mainProcessName);
  }

}

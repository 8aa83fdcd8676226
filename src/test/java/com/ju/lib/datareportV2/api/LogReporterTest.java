package com.ju.lib.datareportV2.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalveno.iez2.MyApplication;
import com.ju.lib.utils.base.CrashHandler;
import com.ju.loginfo.hitachi_iez.AppExitLogInfo;
import com.ju.loginfo.hitachi_iez.AppLaunchLogInfo;
import com.ju.loginfo.hitachi_iez.AppUpgradeLogInfo;
import com.ju.loginfo.hitachi_iez.ClickLogInfo;
import com.ju.loginfo.hitachi_iez.DeviceNetworkConfigLogInfo;
import com.ju.loginfo.hitachi_iez.ExceptionLogInfo;
import com.ju.loginfo.hitachi_iez.HitachiIezCommonLogInfo;
import com.ju.loginfo.hitachi_iez.PageExitLogInfo;
import com.ju.loginfo.hitachi_iez.PageViewLogInfo;
import com.ju.loginfo.hitachi_iez.UserLoginLogInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The logging SDK as MyMethodChannel drives it: init with a common info, the event reports, the
 * debug switch and the crash handler. No strategy can be had here (its keys are in the native
 * library), so every report ends on disk under files/log_info/, which is what is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class LogReporterTest {

    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final long TIMEOUT_MILLS = 10_000;

    /** Like MyMethodChannel's common info, with fixed values to check. */
    static class CommonInfo extends HitachiIezCommonLogInfo {
        @Override public String getSessionid() { return "session-7"; }
        @Override public String getEventtime() { return String.valueOf(System.currentTimeMillis()); }
        @Override public String getAppid() { return "YOUR_APP_ID"; }
        @Override public String getApppackage() { return "com.jalveno.iez2"; }
        @Override public String getAppname() { return "iez2 test"; }
        @Override public String getMdeviceid() { return "android-id-1"; }
        @Override public String getCustomerid() { return "customer-42"; }
        @Override public String getHomeid() { return "-1"; }
        @Override public String getNetwork() { return "WIFI"; }
        @Override public String getBrand() { return Build.BRAND; }
        @Override public String getOs() { return "Android"; }
        @Override public String getOsversion() { return Build.VERSION.RELEASE; }
        @Override public String getDeviceMsg() { return Build.MODEL; }
        @Override public String getDeviceId() { return "-1"; }
    }

    @Test
    public void initThenEachReportKindIsKeptOnDiskWithItsFieldsAndTheCommonOnes() throws Exception {
        initReporter();
        Map<String, Map<String, String>> expected = new LinkedHashMap<>();

        LogReporter.getInstance().report(new AppLaunchLogInfo.Builder()
                .duration("1500").idfa("-1").oaid("android-id-1").eventparams("").build());
        expected.put("200001", fields("duration", "1500", "idfa", "-1", "oaid", "android-id-1", "eventparams", ""));

        LogReporter.getInstance().report(new AppExitLogInfo.Builder().duration("2600").build());
        expected.put("200002", fields("duration", "2600"));

        LogReporter.getInstance().report(new AppUpgradeLogInfo.Builder()
                .eventresult("1").eventstep("download").nextversion("2.1.0").opertype("auto").build());
        expected.put("200003", fields("eventresult", "1", "eventstep", "download", "nextversion", "2.1.0", "opertype", "auto"));

        LogReporter.getInstance().report(new UserLoginLogInfo.Builder()
                .eventresult("0").loginmethod("sms").sid("sid-9").errormsg("bad code").ispname("cmcc").build());
        expected.put("201001", fields("eventresult", "0", "loginmethod", "sms", "sid", "sid-9", "errormsg", "bad code", "ispname", "cmcc"));

        LogReporter.getInstance().report(new PageViewLogInfo.Builder()
                .pagetype("native").curpageid("p-home").curpagename("Home").isfirst("1")
                .pagereferrer("p-login").duration("800").build());
        expected.put("202001", fields("pagetype", "native", "curpageid", "p-home", "curpagename", "Home",
                "isfirst", "1", "pagereferrer", "p-login", "duration", "800"));

        LogReporter.getInstance().report(new PageExitLogInfo.Builder()
                .pagetype("native").curpageid("p-home").curpagename("Home").duration("900").isfirst("0").build());
        expected.put("202011", fields("pagetype", "native", "curpageid", "p-home", "curpagename", "Home",
                "duration", "900", "isfirst", "0"));

        LogReporter.getInstance().report(new ClickLogInfo.Builder()
                .objectid("btn-1").objectname("Add").groupid("g-1").groupname("Devices")
                .curpageid("p-home").curpagename("Home").pagetype("native").eventparams("{}")
                .eventresult("ok").objecttype("button").pagereferrer("p-login")
                .pagereferrertitle("Login").sid("sid-9").categorycode("c-3").build());
        expected.put("202002", fields("objectid", "btn-1", "objectname", "Add", "groupid", "g-1",
                "groupname", "Devices", "curpageid", "p-home", "curpagename", "Home", "pagetype", "native",
                "eventparams", "{}", "eventresult", "ok", "objecttype", "button", "pagereferrer", "p-login",
                "pagereferrertitle", "Login", "sid", "sid-9", "categorycode", "c-3"));

        LogReporter.getInstance().report(new DeviceNetworkConfigLogInfo.Builder()
                .deviceid("dev-5").routerssid("home-wifi").bssid("aa:bb").blerssi("-60").eventresult("1")
                .errormsg("").duration("30000").wifirssi("").oip("").mix("0").stepdetail("s1,s2")
                .userstepdetail("u1").userresult("1").wifitype(1).configtype(2).build());
        expected.put("204001", fields("deviceid", "dev-5", "routerssid", "home-wifi", "bssid", "aa:bb",
                "blerssi", "-60", "eventresult", "1", "duration", "30000", "mix", "0", "stepdetail", "s1,s2",
                "userstepdetail", "u1", "userresult", "1", "wifitype", "1", "configtype", "2"));

        LogReporter.getInstance().report(new ExceptionLogInfo.Builder()
                .crashreason("NPE in widget").exceptionlog("at Widget.update").exceptiontime("1700000000000")
                .exceptiontype("crash").ispname("-1").build());
        expected.put("001001", fields("crashreason", "NPE in widget", "exceptionlog", "at Widget.update",
                "exceptiontime", "1700000000000", "exceptiontype", "crash", "ispname", "-1"));

        for (Map.Entry<String, Map<String, String>> event : expected.entrySet()) {
            assertCommonFields(awaitEvent(event.getKey(), event.getValue()));
        }
    }

    @Test
    public void reflectiveDebugSwitchTurnsDebugLoggingOn() throws Exception {
        initReporter();
        Field field = Class.forName("com.ju.lib.datareportV2.utils.LogReportUtils")
                .getDeclaredField("sIsDebuggable");
        field.setAccessible(true);
        try {
            ShadowLog.clear();
            LogReporter.getInstance().report(new AppExitLogInfo.Builder().duration("1").build());
            awaitEvent("200002", fields("duration", "1"));
            assertFalse(hasDebugLog());

            field.set(null, true);
            LogReporter.getInstance().report(new AppExitLogInfo.Builder().duration("2").build());
            awaitEvent("200002", fields("duration", "2"));
            assertTrue(hasDebugLog());
        } finally {
            field.set(null, false);
        }
    }

    @Test
    public void crashGivenToTheInstalledHandlerIsWrittenWithItsTrace() throws Exception {
        initReporter();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            ((MyApplication) RuntimeEnvironment.getApplication()).logReporterCrash();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof CrashHandler);

            RuntimeException crash = new RuntimeException("simulated crash for the test");
            handler.uncaughtException(Thread.currentThread(), crash);

            Map<String, String> crashLog = awaitCrashFile();
            assertEquals("001001", crashLog.get("eventcode"));
            assertEquals(crash.toString(), crashLog.get("crashreason"));
            assertTrue(crashLog.get("exceptionlog").contains(
                    "at " + getClass().getName() + ".crashGivenToTheInstalledHandlerIsWrittenWithItsTrace"));
            assertEquals("crash", crashLog.get("exceptiontype"));
            assertCommonFields(crashLog);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /**
     * The common fields of the info registered for the appKey: the first init of the process wins,
     * whichever test made it.
     */
    private static void assertCommonFields(Map<String, String> onDisk) {
        HitachiIezCommonLogInfo common = (HitachiIezCommonLogInfo) LogReporter.getInstance().getCommonLogInfo(APP_KEY);
        assertEquals(APP_KEY, onDisk.get("appkey"));
        assertEquals(common.getCustomerid(), onDisk.get("customerid"));
        assertEquals(common.getAppid(), onDisk.get("appid"));
        assertEquals(common.getAppname(), onDisk.get("appname"));
        assertEquals(common.getMdeviceid(), onDisk.get("mdeviceid"));
        assertEquals(common.getOs(), onDisk.get("os"));
        assertNotNull(onDisk.get("sessionid"));
    }

    private static void initReporter() throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        LogReporter.getInstance().init(application, new CommonInfo());
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLS;
        while (LogReporter.getInstance().getCommonLogInfo(APP_KEY) == null) {
            if (System.currentTimeMillis() > deadline) {
                fail("appKey not registered");
            }
            Thread.sleep(20);
        }
    }

    /** The SDK keeps the context of its first init for the life of the process. */
    private static File logInfoDir() {
        return new File(LogReporter.getInstance().getContext().getFilesDir(), "log_info");
    }

    private static Map<String, String> awaitEvent(String eventCode, Map<String, String> eventFields)
            throws Exception {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLS;
        while (true) {
            for (Map<String, String> line : readLines(new File(logInfoDir(), APP_KEY))) {
                if (eventCode.equals(line.get("eventcode"))
                        && line.entrySet().containsAll(eventFields.entrySet())) {
                    return line;
                }
            }
            if (System.currentTimeMillis() > deadline) {
                fail("event " + eventCode + " " + eventFields + " not found on disk");
            }
            Thread.sleep(50);
        }
    }

    private static Map<String, String> awaitCrashFile() throws Exception {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLS;
        while (true) {
            List<Map<String, String>> lines = readLines(new File(logInfoDir(), "crashes"));
            if (!lines.isEmpty()) {
                return lines.get(lines.size() - 1);
            }
            if (System.currentTimeMillis() > deadline) {
                fail("no crash file");
            }
            Thread.sleep(50);
        }
    }

    /** Every JSON line of every file below dir. */
    private static List<Map<String, String>> readLines(File dir) throws Exception {
        List<Map<String, String>> lines = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return lines;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                lines.addAll(readLines(file));
                continue;
            }
            for (String line : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(new Gson().<Map<String, String>>fromJson(line,
                            new TypeToken<Map<String, String>>() {}.getType()));
                }
            }
        }
        return lines;
    }

    private static boolean hasDebugLog() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("DataReportV2_")) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> fields(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}

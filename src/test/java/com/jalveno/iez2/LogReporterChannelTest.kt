package com.jalveno.iez2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LogReporterChannelTest : LogReporterTestBase() {
    @Test
    fun eachReportIsKeptOnDiskWithItsFieldsAndTheCommonOnes() {
        init()
        val reports = listOf(
            Triple("logReporterAppLaunch", "200001", mapOf("duration" to "1500")),
            Triple("logReporterAppExit", "200002", mapOf("duration" to "2600")),
            Triple("logReporterAppUpgrade", "200003", mapOf("eventresult" to "1", "eventstep" to "download", "nextversion" to "2.1.0", "opertype" to "auto")),
            Triple("logReporterUserLogin", "201001", mapOf("eventresult" to "0", "loginmethod" to "sms", "sid" to "sid-9", "errormsg" to "bad code", "ispname" to "cmcc")),
            Triple("logReporterPageView", "202001", mapOf("pagetype" to "native", "curpageid" to "p-home", "curpagename" to "Home", "isfirst" to "1", "pagereferrer" to "p-login", "duration" to "800")),
            Triple("logReporterPageExit", "202011", mapOf("pagetype" to "native", "curpageid" to "p-home", "curpagename" to "Home", "duration" to "900", "isfirst" to "0")),
            Triple("logReporterClick", "202002", mapOf("objectid" to "btn-1", "objectname" to "Add", "groupid" to "g-1", "groupname" to "Devices", "curpageid" to "p-home", "curpagename" to "Home", "pagetype" to "native", "eventparams" to "{}", "eventresult" to "ok", "objecttype" to "button", "pagereferrer" to "p-login", "pagereferrertitle" to "Login", "sid" to "sid-9", "categorycode" to "c-3")),
            Triple("logReporterBind", "204001", mapOf("deviceid" to "dev-5", "routerssid" to "home-wifi", "bssid" to "aa:bb", "blerssi" to "-60", "eventresult" to "1", "errormsg" to "", "duration" to "30000", "stepdetail" to "s1,s2", "userstepdetail" to "u1")),
            Triple("logReporterException", "001001", mapOf("crashreason" to "NPE in widget", "exceptionlog" to "at Widget.update", "exceptiontype" to "error", "ispname" to "cmcc"))
        )
        for ((method, code, fields) in reports) {
            assertTrue(call(method, fields).contains("report 成功"))
            awaitEvent(if (code.startsWith("0")) "$APP_KEY/0" else "$APP_KEY/2", code, fields)
        }
        assertEquals("1", awaitEvent("$APP_KEY/2", "204001")["userresult"])

        assertTrue(call("logReporterPageView").contains("report 成功"))
        awaitEvent("$APP_KEY/2", "202001", mapOf("pagetype" to "", "isfirst" to "0", "duration" to "0"))
    }

    @Test
    fun theEventsOfOneSessionShareItsSessionId() {
        init()
        call("logReporterAppLaunch", mapOf("duration" to "1"))
        val session = awaitEvent("$APP_KEY/2", "200001")["sessionid"]
        call("logReporterAppExit", mapOf("duration" to "2"))
        assertEquals(session, awaitEvent("$APP_KEY/2", "200002")["sessionid"])
    }

}

/*
 * Drives the "HF-Step" module, and "HF-Help" for the battery checks, through the Host harness.
 * Module methods are called with Calls objects that record each JSON reply, and the tests feed
 * counter readings with host.step, GPS fixes with host.gps and answers to permission prompts. Each
 * test builds a new Host through host(), which first clears HFStepImp's static instance. Step
 * counts are differences from the first reading seen: readings 100 then 112 give 12.
 */
package com.hf.step.module;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACTIVITY_RECOGNITION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.hf.step.step.service.StepService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import host.Calls;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class HFStepModuleTest {
    /**
     * Assigned by each test, and destroyed in tearDown.
     */
    Host host;
    /**
     * cb gets the step callbacks. err gets the status replies of startStep, such as 0 after a
     * grant or NO_SENSOR.
     */
    Calls cb = new Calls();
    Calls err = new Calls();

    /** A fresh app and page: the store singleton takes up this test's app. */
    public static Host host(boolean sensor) throws Exception {
        // Clearing the singleton before the Host is built makes the module create a new HFStepImp
        // for this test's application.
        dropStore();
        return new Host(sensor);
    }

    public static void dropStore() throws Exception {
        // Uses reflection to null the private static field, and throws NoSuchFieldException if the
        // field is not there.
        Field instance = HFStepImp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    void start() throws Exception {
        host = host(true);
        // Granting before startStep lets counting begin at once, without the permission round that
        // startStepAsksPermissionThenCounts goes through.
        shadowOf(host.app).grantPermissions(ACTIVITY_RECOGNITION);
        host.call("HF-Step", "startStep", cb, err);
    }

    /**
     * For methods whose only argument is the reply callback. Returns the last reply that method
     * sent.
     */
    JSONObject call(String method) {
        Calls c = new Calls();
        host.call("HF-Step", method, c);
        return c.last();
    }

    Intent lastStarted() {
        return host.startedActivities.get(host.startedActivities.size() - 1);
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    @Test
    public void startStepAsksPermissionThenCounts() throws Exception {
        host = host(true);
        host.call("HF-Step", "startStep", cb, err);
        // No StepService exists until the permission is granted.
        assertNull(host.page.service(StepService.class));
        host.answerPermission(ACTIVITY_RECOGNITION, true);
        assertEquals(0, err.last().getIntValue("status"));
        // Only this second call sends "initStep".
        host.call("HF-Step", "startStep", cb, err);
        assertEquals("initStep", cb.last().getString("callback"));
        host.step(100);
        host.step(112);
        assertEquals("updateStep", cb.last().getString("callback"));
        assertEquals(12, cb.last().getIntValue("stepCount"));
    }

    @Test
    public void getStepCountBeforeAndAfterStart() throws Exception {
        host = host(true);
        // Before startStep, both getStepCount and startRecordStep answer with result false.
        assertFalse(call("getStepCount").getBooleanValue("result"));
        assertFalse(call("startRecordStep").getBooleanValue("result"));
        shadowOf(host.app).grantPermissions(ACTIVITY_RECOGNITION);
        host.call("HF-Step", "startStep", cb, err);
        host.step(40);
        host.step(47);
        // 47 − 40 = 7, and HFStepImp's GetStep returns the same count as the module reply.
        assertEquals(7, call("getStepCount").getIntValue("stepCount"));
        assertEquals(7, HFStepImp.shareInstance().GetStep());
    }

    @Test
    public void clearStepLowersTodayNotTotal() throws Exception {
        start();
        host.step(100);
        host.step(110);
        // Recording starts at reading 110, so reading 120 adds 10 both to today's count and to the
        // record.
        call("startRecordStep");
        host.step(120);
        // clearStep sets today to 0 and pushes 0 through the step callback, while the record keeps
        // its 10.
        assertTrue(call("clearStep").getBooleanValue("result"));
        assertEquals(0, cb.last().getIntValue("stepCount"));
        assertEquals(0, call("getStepCount").getIntValue("stepCount"));
        assertEquals(10, call("getRecordStep").getIntValue("stepCount"));
    }

    @Test
    public void recordStep() throws Exception {
        start();
        host.step(100);
        host.step(110);
        // The record starts at 0, and reading 125 makes it 125 − 110 = 15.
        assertEquals(0, call("startRecordStep").getIntValue("stepCount"));
        host.step(125);
        assertEquals(15, call("getRecordStep").getIntValue("stepCount"));
    }

    @Test
    public void updateNotify() throws Exception {
        start();
        // The title is passed as a plain string. The test then reads the service's foreground
        // notification and checks that tapping it opens Host.Page.
        host.call("HF-Step", "updateNotify", "5000 steps");
        StepService service = host.page.service(StepService.class);
        Notification shown = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(shadowOf(service).getLastForegroundNotificationId());
        assertEquals("5000 steps", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Host.Page.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void logAndStatusWithoutSensor() throws Exception {
        host = host(false);
        Calls log = new Calls();
        host.call("HF-Step", "setLog", log);
        shadowOf(host.app).grantPermissions(ACTIVITY_RECOGNITION);
        host.call("HF-Step", "startStep", cb, err);
        // Without a sensor, startStep reports NO_SENSOR through err and sends its message to the
        // setLog callback.
        assertEquals(StepService.NO_SENSOR, err.last().getIntValue("status"));
        assertEquals("no step counter sensor", log.last().getString("msg"));
        Calls status = new Calls();
        host.call("HF-Step", "setStepStatus", status);
        // Refusing the location permission that startRun asks for sends status 1 to the
        // setStepStatus callback.
        call("startRun");
        host.answerPermission(ACCESS_FINE_LOCATION, false);
        assertEquals(1, status.last().getIntValue("status"));
    }

    @Test
    public void sportPermission() throws Exception {
        host = host(true);
        // Answers 1 before activity recognition is granted and 0 after.
        assertEquals(1, call("isSportPermission").getIntValue("status"));
        Calls request = new Calls();
        host.call("HF-Step", "requestSport", request);
        host.answerPermission(ACTIVITY_RECOGNITION, true);
        assertEquals(0, request.last().getIntValue("status"));
        assertEquals(0, call("isSportPermission").getIntValue("status"));
    }

    @Test
    public void ignoredPowerInBothModules() throws Exception {
        host = host(true);
        for (String module : new String[]{"HF-Step", "HF-Help"}) {
            // The flag is reset at the top of each pass, so each module first sees "not ignored".
            shadowOf((PowerManager) host.app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(host.app.getPackageName(), false);
            Calls c = new Calls();
            host.call(module, "isIgnoredPower", c);
            assertEquals(0, c.last().getIntValue("result"));
            host.call(module, "ignoredPower");
            // ignoredPower opens the system request screen with a "package:" URI for this app.
            assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, lastStarted().getAction());
            assertEquals("package:" + host.app.getPackageName(), lastStarted().getDataString());
            shadowOf((PowerManager) host.app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(host.app.getPackageName(), true);
            host.call(module, "isIgnoredPower", c);
            assertEquals(1, c.last().getIntValue("result"));
        }
    }

    @Test
    public void gpsAndAppSettings() throws Exception {
        host = host(true);
        // While GPS is on, gotoGPS returns true and opens nothing. Once GPS is off, it returns
        // false and opens the location settings.
        assertTrue(call("gotoGPS").getBooleanValue("result"));
        assertTrue(host.startedActivities.isEmpty());
        host.gpsEnabled(false);
        assertFalse(call("gotoGPS").getBooleanValue("result"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, lastStarted().getAction());
        host.call("HF-Step", "gotoSettings");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, lastStarted().getAction());
    }

    @Test
    public void run() throws Exception {
        start();
        // Before the location permission, startRun returns false. Granting it then reports status
        // 0 through err.
        assertFalse(call("startRun").getBooleanValue("result"));
        host.answerPermission(ACCESS_FINE_LOCATION, true);
        assertEquals(0, err.last().getIntValue("status"));
        assertTrue(call("startRun").getBooleanValue("result"));
        // Three fixes 0.001° of latitude apart, which is about 111 m each. The total is checked as
        // 221.7 with a tolerance of 1 m.
        host.gps(30.0, 120.0);
        host.gps(30.001, 120.0);
        host.gps(30.002, 120.0);
        assertEquals(221.7, call("getDistance").getDoubleValue("distance"), 1);
        assertTrue(call("stopRun").getBooleanValue("result"));
        // After stopRun, getDistance answers with result false.
        assertFalse(call("getDistance").getBooleanValue("result"));
    }

    @Test
    public void stopStepAndDestroy() throws Exception {
        start();
        host.call("HF-Step", "stopStep");
        // After stopStep, getStepCount answers false, and readings sent while stopped bring no
        // updateStep.
        assertFalse(call("getStepCount").getBooleanValue("result"));
        host.step(100);
        host.step(105);
        assertEquals("initStep", cb.last().getString("callback"));
        host.call("HF-Step", "startStep", cb, err);
        // Starting again reports 5, the difference between the two readings sent while stopped.
        assertEquals(5, cb.last().getIntValue("stepCount"));
        host.destroy();
        // Destroying the host also stops the count.
        assertFalse(call("getStepCount").getBooleanValue("result"));
    }
}

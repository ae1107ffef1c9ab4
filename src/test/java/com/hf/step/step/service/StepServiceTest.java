/*
 * Checks that StepService keys its count by the local date and keeps that count across a restart.
 * Before each test the default zone is set to Etc/GMT+12 and readings 100 then 130 leave today at
 * 30. tearDown restores the zone saved in zone.
 */
package com.hf.step.step.service;

import static android.Manifest.permission.ACTIVITY_RECOGNITION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.hf.step.module.HFStepModuleTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import host.Calls;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {
    Host host;
    Calls cb = new Calls();
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void start() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        host = HFStepModuleTest.host(true);
        shadowOf(host.app).grantPermissions(ACTIVITY_RECOGNITION);
        host.call("HF-Step", "startStep", cb, new Calls());
        host.step(100);
        host.step(130);
    }

    @After
    public void tearDown() {
        host.destroy();
        TimeZone.setDefault(zone);
    }

    @Test
    public void newDayStartsAtZero() {
        // 26 hours east: the local date moves on
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        // In the new zone the date key has moved on, so today reads 0. The next reading, 140,
        // counts 140 − 130 = 10.
        assertEquals(0, host.page.service(StepService.class).getStepCount());
        host.step(140);
        assertEquals(10, cb.last().getIntValue("stepCount"));
    }

    @Test
    public void restartedServiceKeepsToday() throws Exception {
        // Destroying the service and dropping the store singleton makes the new service read
        // today's 30 back from the database.
        host.page.service(StepService.class).onDestroy();
        HFStepModuleTest.dropStore();
        StepService again = Robolectric.buildService(StepService.class).create().get();
        assertEquals(30, again.getStepCount());
        host.step(135);
        assertEquals(35, cb.last().getIntValue("stepCount"));
        // A reading lower than the last one, 135, is counted whole: 35 + 12 = 47.
        host.step(12); // after a reboot the counter starts again
        assertEquals(47, again.getStepCount());
    }
}

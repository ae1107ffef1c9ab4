/*
 * Checks that TX-RecordView's startPreview asks for the camera permission and starts a preview
 * only when it is granted. The boolean from toggleTorch is the probe: false with no preview, true
 * while one runs. After a grant, later startPreview calls ask no more, and destroying the host
 * ends the preview.
 */
package com.tx.video;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class TXRecordViewTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.destroy();
        host.call("TXUGCRecord", "release", JSON.parseObject("{}"), null);
    }

    /**
     * Returns the module's answer, which this test expects to be true only while a preview runs.
     */
    private Object torch() {
        return host.call("TX-UGCRecord", "toggleTorch", JSON.parseObject("{enable:true}"));
    }

    @Test
    public void startPreviewAsksForCameraThenPreviews() {
        host.component("TX-RecordView", "rv");
        host.callComponent("rv", "startPreview");
        assertArrayEquals(new String[] {CAMERA}, shadowOf(host.page).getLastRequestedPermission().requestedPermissions);
        host.answerPermission(CAMERA, false);
        assertEquals(false, torch());
        host.callComponent("rv", "startPreview");
        host.answerPermission(CAMERA, true);
        assertEquals(true, torch());
        host.call("TX-UGCRecord", "stopCameraPreview");
        ShadowActivity.PermissionsRequest asked = shadowOf(host.page).getLastRequestedPermission();
        host.callComponent("rv", "startPreview");
        // The same request object proves that startPreview made no new permission request.
        assertSame(asked, shadowOf(host.page).getLastRequestedPermission());
        assertEquals(true, torch());
        host.destroy();
        assertEquals(false, torch());
    }
}

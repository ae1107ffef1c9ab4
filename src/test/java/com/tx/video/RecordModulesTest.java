/*
 * Tests the recorder under two names. "TX-UGCRecord" takes positional arguments and returns
 * values, and "TXUGCRecord" takes a JSON object and answers through the callback c. Previews
 * attach to TX-RecordView components placed on the page by ref. Covered are previews, refusal
 * without a licence, the parts list, background music on the fake clock, filter images and
 * snapshots. tearDown destroys the host and releases TXUGCRecord with a null callback.
 */
package com.tx.video;

import static com.tencent.ugc.TXRecordCommon.START_RECORD_ERR_LICENCE_VERIFICATION_FAILED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import host.Calls;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class RecordModulesTest {
    private final Host host = new Host();
    private final Calls c = new Calls();

    @After
    public void tearDown() {
        host.destroy();
        host.call("TXUGCRecord", "release", o("{}"), null);
    }

    /**
     * Parses relaxed JSON such as {fps:25}.
     */
    private static JSONObject o(String json) {
        return JSON.parseObject(json);
    }

    /**
     * Builds a one-entry object for values that are not literals, such as file paths.
     */
    private static JSONObject o(String key, Object value) {
        JSONObject json = new JSONObject();
        json.put(key, value);
        return json;
    }

    /**
     * Returns whatever the module method returns.
     */
    private Object tx(String method, Object... args) {
        return host.call("TX-UGCRecord", method, args);
    }

    /**
     * Returns the last reply recorded in c.
     */
    private JSONObject ugc(String method, JSONObject args) {
        host.call("TXUGCRecord", method, args, c);
        return c.last();
    }

    /** A file whose header says RIFF form `form`, then `data` bytes at byteRate. */
    private String wav(String name, String form, int byteRate, int data) throws IOException {
        // A 44-byte header then data bytes: "RIFF" with four spaces for its size field, the form,
        // a 16-byte fmt chunk (format 1, 2 channels, sample rate byteRate / 4, block align 4, 16
        // bits) and the data length.
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put(("RIFF    " + form + "fmt ").getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
                .putInt(byteRate / 4).putInt(byteRate).putShort((short) 4).putShort((short) 16);
        b.put("data".getBytes()).putInt(data);
        File file = new File(host.app.getFilesDir(), name);
        // position is 44 here. The data bytes stay zero because a new buffer starts zero-filled.
        Files.write(file.toPath(), Arrays.copyOf(b.array(), b.position() + data));
        return file.getPath();
    }

    private String wav(String name, int ms) throws IOException {
        // 16000 bytes per second is 16 per ms, so 1000 ms gives 16000 data bytes.
        return wav(name, "WAVE", 16000, ms * 16);
    }

    @Test
    public void previewsOnRecordViewByRef() {
        host.component("TX-RecordView", "rv");
        for (String m : new String[] {"startCameraSimplePreview", "startCameraCustomPreview"}) {
            // For both preview calls and both modules, an existing ref gives ret 0 and an unknown
            // ref gives a non-zero ret.
            tx(m, o("{fps:25}"), "rv", c);
            assertEquals(0, c.last().getIntValue("ret"));
            tx(m, o("{}"), "none", c);
            assertNotEquals(0, c.last().getIntValue("ret"));
            assertEquals(0, ugc(m, o("{view:'rv'}")).getIntValue("ret"));
            assertNotEquals(0, ugc(m, o("{view:'none'}")).getIntValue("ret"));
        }
        assertTrue(ugc("switchCamera", o("{frontCamera:false}")).getBooleanValue("code"));
        tx("stopCameraPreview");
        // switchCamera succeeds while a preview runs, and returns false once it has stopped.
        assertEquals(false, tx("switchCamera", o("{}")));
    }

    @Test
    public void recordIsRefusedWithoutLicence() {
        Calls heard = new Calls();
        host.component("TX-RecordView", "rv");
        tx("startCameraSimplePreview", o("{}"), "rv", c);
        tx("setVideoRecordListener", heard);
        host.call("TXUGCRecord", "setVideoRecordListener", heard, c);
        host.call("TX-Video", "setLicence", o("{licenceURL:'https://lic.example/a.licence',key:'k'}"));
        // With the licence set, both modules refuse to start recording with the verification
        // failure code.
        assertEquals(START_RECORD_ERR_LICENCE_VERIFICATION_FAILED, tx("startRecord"));
        assertEquals(START_RECORD_ERR_LICENCE_VERIFICATION_FAILED, ugc("startRecord", o("{}")).getIntValue("code"));
        assertNotEquals(0, tx("pauseRecord"));
        assertNotEquals(0, ugc("stopRecord", o("{}")).getIntValue("code"));
        // A minute of fake time brings the listeners no events.
        host.advance(60000);
        assertTrue(heard.got.isEmpty());
    }

    @Test
    public void partsListDurationAndDelete() throws IOException {
        String a = wav("a.wav", 1000);
        String b = wav("b.wav", 500);
        // The form "mp42" takes the place of WAVE, and this part adds nothing to the duration:
        // 1000 + 500 = 1500.
        String m = wav("m.mp4", "mp42", 16000, 100);
        ugc("insertPart", o("{index:0}").fluentPut("videoPath", a));
        ugc("insertPart", o("{index:1}").fluentPut("videoPath", b));
        ugc("insertPart", o("{index:2}").fluentPut("videoPath", m));
        assertEquals(List.of(a, b, m), ugc("getVideoPathList", o("{}")).getJSONArray("pathList"));
        assertEquals(1500, ugc("getDuration", o("{}")).getIntValue("duration"));
        // Removing index 0 leaves b (500 ms) and m.
        ugc("deletePart", o("{index:0}"));
        assertEquals(500, ugc("getDuration", o("{}")).getIntValue("duration"));
        // This removes m, which leaves only b.
        ugc("deleteLastPart", o("{}"));
        assertEquals(List.of(b), ugc("getVideoPathList", o("{}")).getJSONArray("pathList"));
        ugc("deleteAllParts", o("{}"));
        assertEquals(List.of(), tx("getVideoPathList"));
    }

    @Test
    public void bgmPlaysPausesResumesWithNotify() throws IOException {
        host.call("TXUGCRecord", "setBGMNofify", o("{}"), c);
        // A missing file gives −1, and playBGM fails while no BGM is set.
        assertEquals(-1, tx("setBGM", o("path", "/none.wav")));
        assertEquals(false, tx("playBGM", o("{}")));
        assertEquals(1000, ugc("setBGM", o("path", wav("a.wav", 1000))).getIntValue("duration"));
        assertEquals(true, tx("playBGM", o("{}")));
        assertEquals("onBGMStart", c.last().getString("type"));
        host.advance(400);
        // The fake clock drives progress: 400 ms gives 400.
        assertEquals(400, c.last().getIntValue("progressMs"));
        assertEquals(true, tx("pauseBGM"));
        // While paused, 1000 ms of fake time brings no progress reply.
        int heard = c.got.size();
        host.advance(1000);
        assertEquals(heard, c.got.size());
        assertEquals(true, tx("resumeBGM"));
        assertEquals(true, tx("setBGMVolume", o("{volume:0.5}")));
        host.advance(600);
        // Playback resumes at 400, and 600 ms more reaches 1000. The second-to-last reply holds
        // that progress, and the last one reports completion with code 0.
        assertEquals(1000, c.got.get(c.got.size() - 2).getIntValue("progressMs"));
        assertEquals(o("{type:'onBGMComplete',code:0}"), c.last());
        // Once playback has completed, stopBGM returns false. A 200 to 600 ms range can then be
        // played and stopped, and resuming after a stop fails.
        assertEquals(false, tx("stopBGM"));
        assertEquals(true, tx("playBGM", o("{fromTime:200,toTime:600}")));
        assertEquals(true, tx("stopBGM"));
        assertEquals(false, tx("resumeBGM"));
    }

    @Test
    public void filterImageComesFromAssets() throws Exception {
        Field refs = AssetManager.class.getDeclaredField("mNumRefs"); // one per open asset
        refs.setAccessible(true);
        Object before = refs.get(host.page.getAssets());
        assertEquals("setFilter", ugc("setFilter", o("{filter:'filter/white.png'}")).getString("type"));
        tx("setFilter", "filter/white.png");
        // An equal count after both setFilter calls shows each asset they opened was closed again.
        assertEquals(before, refs.get(host.page.getAssets()));
        // A missing asset gives isSuccess false.
        assertEquals(false, ugc("setFilter", o("{filter:'filter/none.png'}")).get("isSuccess"));
    }

    @Test
    public void snapshotSavesPngOfPreview() {
        Calls none = new Calls();
        // Without a preview, snapshot replies with its failure message.
        tx("snapshot", o("{}"), none);
        assertEquals("截图失败", none.last().getString("msg"));
        host.component("TX-RecordView", "rv");
        tx("startCameraSimplePreview", o("{}"), "rv", c);
        Calls shot = new Calls();
        tx("snapshot", o("{saveName:'shot'}"), shot);
        // The file is saved as saveName plus ".png" in the external files directory.
        File png = new File(host.app.getExternalFilesDir(null), "shot.png");
        assertEquals(png.getPath(), shot.last().getString("path"));
        assertTrue(png.length() > 0);
    }

    @Test
    public void snapshotStaysInExternalFilesDir() {
        host.component("TX-RecordView", "rv");
        ugc("startCameraSimplePreview", o("{view:'rv'}"));
        Calls out = new Calls();
        // A name that climbs out of the directory is refused with the failure message, and no
        // x.png appears in the parent.
        host.call("TXUGCRecord", "snapshot", o("{saveName:'../x'}"), out);
        assertEquals("截图失败", out.last().getString("msg"));
        assertFalse(new File(host.app.getExternalFilesDir(null).getParentFile(), "x.png").exists());
        Calls in = new Calls();
        // A subdirectory inside the external files directory is accepted and the file is written
        // there.
        host.call("TXUGCRecord", "snapshot", o("{saveName:'d/y'}"), in);
        assertTrue(new File(in.last().getString("path")).isFile());
    }
}

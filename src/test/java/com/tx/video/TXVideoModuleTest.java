/*
 * Robolectric tests of the module named "TX-Video", reached through Host exactly as page JS would
 * reach it. Each test calls one JS method with a Calls callback, then checks one of two things:
 * which activity Host recorded as started and with which extras, or what the callback received.
 * Host.call idles the looper and background work before it returns, so the assertions that follow
 * see the finished result. tearDown destroys the page after every test, so each module made during
 * that test hears its destroy.
 */
package com.tx.video;

import static com.tx.video.PublishModulesTest.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.common.SingletonCallBack;
import com.taobao.weex.WXSDKEngine;
import com.tencent.liteav.demo.videoediter.*;
import com.tencent.liteav.demo.videorecord.TCVideoRecordActivity;
import com.tencent.liteav.demo.videouploader.videopublish.TCVideoPublishActivity;

import host.Calls;
import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TXVideoModuleTest {
    /**
     * JUnit builds a new test object for each test method, so every test gets its own Host, page
     * and module instances.
     */
    final Host host = new Host();
    final Calls calls = new Calls();

    @After
    public void tearDown() {
        // Delivers onActivityDestroy or destroy to each module that this test's calls created.
        host.destroy();
    }

    /** TX-Video opens the screen (null: none) with the extras given. */
    void opens(Class<?> screen, String method, JSONObject param, String extras) {
        // Counting first lets one test call opens several times in a row; only the intent this
        // call added, found at index before, is inspected.
        int before = host.startedActivities.size();
        host.call("TX-Video", method, param, calls);
        // A null screen means the call must start no activity at all.
        assertEquals(screen == null ? before : before + 1, host.startedActivities.size());
        if (screen != null) {
            Intent intent = host.startedActivities.get(before);
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            // fastjson reads the unquoted keys and single quotes written in the expectations. Only
            // the listed keys are checked, and a key expected as null must be absent from the
            // extras, because Bundle.get gives null for a missing key.
            JSONObject want = JSON.parseObject(extras);
            for (String key : want.keySet()) {
                // The key is passed as the assertion message, so a failure names the extra that
                // differs.
                assertEquals(key, want.get(key), intent.getExtras().get(key));
            }
        }
    }

    @Test
    public void appProxyRegistersModulesAndComponent() {
        // The field host already registered everything before this test ran, and these maps are
        // static; clearing them means the assertion sees only what a single new Host's hooks
        // register.
        WXSDKEngine.MODULES.clear();
        WXSDKEngine.COMPONENTS.clear();
        new Host();
        // MODULES is a LinkedHashMap, so this string also pins the order in which the hooks
        // register the modules.
        assertEquals("[TX-UGCRecord, TX-UGCPublish, TXUGCRecord, TXUGCPublish]", WXSDKEngine.MODULES.keySet().toString());
        assertTrue(WXSDKEngine.COMPONENTS.containsKey("TX-RecordView"));
    }

    @Test
    public void recordOpensTheRecordScreenWithTheConfig() {
        // An empty param yields these defaults, with durations in milliseconds: 5000 and 60000.
        opens(TCVideoRecordActivity.class, "record", json(), "{record_config_min_duration:5000,record_config_max_duration:60000,"
                + "record_config_aspect_ratio:1,record_config_go_editer:true,record_config_touch_focus:true,"
                + "record_config_resolution:1,record_config_bite_rate:6500,record_config_fps:30,record_config_gop:3}");
        // The record call leaves the given callback in the SingletonCallBack singleton.
        assertSame(calls, SingletonCallBack.getInstance().getCallBack());
        // Durations are given in seconds (min 3 becomes 3000). A 9:16 ratio becomes aspect 0 and
        // "high" becomes recommend_quality 3. Once a quality preset is set, no resolution extra is
        // sent.
        opens(TCVideoRecordActivity.class, "record", json("ratio", "VIDEO_ASPECT_RATIO_9_16", "min", 3, "max", 30, "quality", "high", "edit", false, "showBeauty", false),
                "{record_config_min_duration:3000,record_config_max_duration:30000,record_config_aspect_ratio:0,"
                + "record_config_go_editer:false,record_config_recommend_quality:3,record_config_resolution:null}");
        assertFalse(SingletonCallBack.getInstance().showBeauty);
        // A custom object's resolution, bps, fps and gop map onto the four config extras, and then
        // no quality preset is sent.
        opens(TCVideoRecordActivity.class, "record", json("custom", json("resolution", 2, "bps", 3000, "fps", 25, "gop", 2)), "{record_config_resolution:2,"
                + "record_config_bite_rate:3000,record_config_fps:25,record_config_gop:2,record_config_recommend_quality:null}");
    }

    @Test
    public void editChoosesTheScreenAsParamSays() throws Exception {
        // The path of a small file made for the test by the shared helper; the edit cases below
        // that use filePath need it to exist.
        String mp4 = file(host, "a.mp4", 10);
        // The screen is chosen as follows. mediaType 1 opens the picker, 0 the join chooser and 2
        // nothing. With a filePath, edit true opens the editor with resolution 3, otherwise the
        // cut screen opens. A path that does not exist opens nothing.
        opens(TCVideoPickerActivity.class, "edit", json("mediaType", 1, "compressResolution", 2, "videoBitrate", 5000, "edit", true),
                "{resolution:2,record_config_bite_rate:5000,record_config_edit:true}");
        opens(TCVideoJoinChooseActivity.class, "edit", json("mediaType", 0), "{}");
        opens(null, "edit", json("mediaType", 2), "{}");
        opens(TCVideoEditerActivity.class, "edit", json("filePath", mp4, "edit", true), "{key_video_editer_path:'" + mp4 + "',resolution:3}");
        opens(TCVideoCutActivity.class, "edit", json("filePath", mp4), "{key_video_editer_path:'" + mp4 + "'}");
        opens(null, "edit", json("filePath", mp4 + ".gone"), "{}");
    }

    @Test
    public void joinOpensTheJoinChooser() {
        opens(TCVideoJoinChooseActivity.class, "join", json(), "{}");
        assertSame(calls, SingletonCallBack.getInstance().getCallBack());
    }

    @Test
    public void uploadWithoutConsoleLogOpensThePublishScreen() {
        // Without consoleLog the params only travel as extras to the publish screen: userid as
        // CUSTOM_KEY, signature as SIGNATURE.
        opens(TCVideoPublishActivity.class, "upload", json("videoPath", "v", "coverPath", "c", "fileName", "v", "userid", "u", "signature", "s"),
                "{key_video_editer_path:'v',coverpath:'c',video_upload_file_name:'v',CUSTOM_KEY:'u',SIGNATURE:'s'}");
    }

    @Test
    public void uploadWithConsoleLogPublishesAndCancels() throws Exception {
        String mp4 = file(host, "a.mp4", 100000), jpg = file(host, "a.jpg", 100);
        host.call("TX-Video", "upload", json("consoleLog", true, "signature", "s", "videoPath", mp4, "coverPath", jpg), calls);
        // The upload work is scheduled, so time must pass before any callback arrives; progress is
        // reported first and completion last.
        host.advance(1000);
        assertEquals("onPublishProgress", calls.got.get(0).getString("type"));
        JSONObject done = calls.last();
        assertEquals("onPublishComplete", done.getString("type"));
        assertEquals(0, done.getIntValue("code"));
        // assertCopy checks the play and cover URLs against the source files.
        assertCopy(mp4, done.getString("playUrl"));
        assertCopy(jpg, done.getString("coverUrl"));
        assertNotNull(done.getString("videoId"));
        assertNotNull(done.getString("msg"));
        // An empty signature is answered at once with code 1000, without uploading.
        host.call("TX-Video", "upload", json("consoleLog", true, "signature", "", "videoPath", mp4), calls);
        assertEquals(JSON.parseObject("{code:1000,msg:'signature is empty'}"), calls.last());
        host.call("TX-Video", "upload", json("consoleLog", true, "signature", "s", "videoPath", mp4), calls);
        // canclePublish takes no callback; the cancel notice reaches the callback of the upload
        // that is still pending.
        host.call("TX-Video", "canclePublish");
        assertTrue(calls.last().getString("msg").contains("cancel"));
    }

    @Test
    public void licenceIsNotGranted() {
        // Even after setLicence with this URL and key, getLicenceInfo returns text that begins
        // with "no licence".
        host.call("TX-Video", "setLicence", json("licenceURL", "u", "key", "k"));
        assertTrue(host.call("TX-Video", "getLicenceInfo").toString().startsWith("no licence"));
    }
}

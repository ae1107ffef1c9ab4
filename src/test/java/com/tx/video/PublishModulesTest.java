/*
 * Runs the same publish scenarios against two module names that differ only in how arguments are
 * passed, which call() makes up for. file() writes test files into the app's files directory.
 * video and media record listener replies, and host.advance moves the fake clock so uploads
 * finish. Each returned URL points to a copy that assertCopy compares byte for byte with its
 * source.
 */
package com.tx.video;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;

import host.Calls;
import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PublishModulesTest {
    static final String[] MODULES = {"TX-UGCPublish", "TXUGCPublish"};
    final Host host = new Host();
    final Calls video = new Calls(), media = new Calls();

    @After
    public void tearDown() {
        host.destroy();
    }

    /**
     * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    /**
     * Fills size bytes with (byte) size and sets the last byte to 7. For size 1000 the fill byte
     * is 1000 − 1024 = −24. A size of 0 throws on the last write.
     */
    static String file(Host host, String name, int size) throws Exception {
        byte[] data = new byte[size];
        Arrays.fill(data, (byte) size);
        data[size - 1] = 7;
        return Files.write(new File(host.app.getFilesDir(), name).toPath(), data).toString();
    }

    /**
     * url is read as a file URI, and both files must exist.
     */
    static void assertCopy(String source, String url) throws Exception {
        assertArrayEquals(Files.readAllBytes(new File(source).toPath()), Files.readAllBytes(new File(URI.create(url)).toPath()));
    }

    /** TXUGCPublish: one more argument (reply callback), params for methods without. */
    void call(String module, String method, Object... args) {
        // Appends an empty slot for the reply, so ("publishVideo", json) becomes (json, null).
        if (module.equals("TXUGCPublish")) {
            args = args.length == 0 ? new Object[2] : Arrays.copyOf(args, args.length + 1);
        }
        host.call(module, method, args);
    }

    void listen(String module) {
        // initWithUserId comes before both listeners are set, and this runs before each module's
        // publishes.
        call(module, "initWithUserId", json("userId", "u"));
        call(module, "setVideoPublishListener", video);
        call(module, "setMediaPublishListener", media);
    }

    @Test
    public void publishVideoWithAndWithoutCoverAndMedia() throws Exception {
        String mp4 = file(host, "a.mp4", 100000), jpg = file(host, "a.jpg", 3000), mp3 = file(host, "a.mp3", 70000);
        for (String module : MODULES) {
            listen(module);
            call(module, "publishVideo", json("signature", "s", "videoPath", mp4, "coverPath", jpg, "fileName", "v.mp4"));
            // One fake second lets the upload finish before its reply is read.
            host.advance(1000);
            JSONObject done = video.last();
            assertEquals(0, done.getIntValue("retCode"));
            assertCopy(mp4, done.getString("videoURL"));
            assertCopy(jpg, done.getString("coverURL"));
            call(module, "publishVideo", json("signature", "s", "videoPath", mp4));
            host.advance(1000);
            assertCopy(mp4, video.last().getString("videoURL"));
            // Without a coverPath, the reply has no coverURL.
            assertNull(video.last().get("coverURL"));
            call(module, "publishMedia", json("signature", "s", "mediaPath", mp3));
            host.advance(1000);
            assertNotNull(media.last().getString("mediaId"));
            assertCopy(mp3, media.last().getString("mediaURL"));
        }
    }

    @Test
    public void emptySignatureAndMissingFileCompleteWithErrors() throws Exception {
        String mp4 = file(host, "a.mp4", 1000);
        for (String module : MODULES) {
            listen(module);
            // Both errors are checked without advancing the clock, so they are reported during the
            // calls.
            call(module, "publishVideo", json("signature", "", "videoPath", mp4));
            call(module, "publishMedia", json("signature", "s", "mediaPath", mp4 + ".gone"));
            assertNotEquals(0, video.last().getIntValue("retCode"));
            assertTrue(video.last().getString("descMsg").contains("signature"));
            assertNotEquals(0, media.last().getIntValue("retCode"));
            assertTrue(media.last().getString("descMsg").contains("not found"));
        }
    }

    @Test
    public void removedListenersHearNothing() throws Exception {
        String mp4 = file(host, "a.mp4", 1000);
        for (String module : MODULES) {
            listen(module);
            // Both listeners are removed before publishing, so neither Calls records anything for
            // either module.
            call(module, "removeVideoPublishListener");
            call(module, "removeMediaPublishListener");
            call(module, "publishVideo", json("signature", "s", "videoPath", mp4));
            call(module, "publishMedia", json("signature", "s", "mediaPath", mp4));
        }
        assertTrue(video.got.isEmpty() && media.got.isEmpty());
    }

    @Test
    public void cancelDuringUploadLeavesNoCopy() throws Exception {
        String mp4 = file(host, "a.mp4", 200000);
        for (String module : MODULES) {
            listen(module);
            call(module, "publishVideo", json("signature", "s", "videoPath", mp4));
            // The cancel reply arrives at once, and advancing the clock afterwards adds no further
            // reply.
            call(module, "canclePublish");
            int heard = video.got.size();
            host.advance(1000);
            assertEquals(heard, video.got.size());
            assertNotEquals(0, video.last().getIntValue("retCode"));
            assertTrue(video.last().getString("descMsg").contains("cancel"));
        }
        // Only the source a.mp4 remains, so neither module left a copy of the upload it cancelled.
        assertEquals(1, Files.walk(host.app.getFilesDir().toPath()).filter(Files::isRegularFile).count());
    }
}

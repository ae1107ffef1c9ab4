/*
 * Exposes a camera recording engine to Weex JavaScript. Most @JSMethod entries read optional keys
 * from a JSON argument, fall back to a default and forward the value to the TXUGCRecord instance
 * obtained from the Weex instance's context, or to its parts manager or beauty manager. The two
 * preview starters first resolve a TXCloudVideoView through RecordViewFinder, then build a config
 * and report the engine's return code. Recording events reach JavaScript through one stored
 * JSCallback, which destroy clears along with the engine listener. Snapshots are saved as PNG
 * files in app-specific external storage on a background thread and reported to a per-call
 * callback.
 */
package com.tx.video;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class TXUGCRecordModule extends WXSDKEngine.DestroyableModule {
    /**
     * Set by setVideoRecordListener and read by the listener at event time. destroy sets it to
     * null, and every listener method checks for null before invoking it, so events arriving after
     * destroy are dropped.
     */
    private JSCallback recordCallback;

    /**
     * Canonical paths resolve "..", so a name that climbs out of dir yields false. Appending the
     * separator stops a sibling such as /a/files2 from matching /a/files. For example, base
     * /a/files and target /a/files/shot.png give true, while a target equal to the base itself
     * gives false. An IOException during resolution is treated as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The work runs through AsyncTask.execute, so disk I/O stays off the calling thread. The
     * callback is invoked once on each return path. invokeAndKeepAlive keeps the callback usable
     * for later snapshots.
     */
    private void saveAndSharePic(final String saveName, final Bitmap bitmap, final JSCallback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                String name = UUID.randomUUID().toString();
                // An empty saveName falls back to a random UUID name. A given name is reused as
                // is, so saving twice with the same name replaces the earlier file, because
                // FileOutputStream truncates it.
                if (saveName.length() > 0) {
                    name = saveName;
                }
                FileOutputStream outStream = null;
                File externalFilesDir = TXUGCRecordModule.this.mWXSDKInstance.getContext().getExternalFilesDir(null);
                // getExternalFilesDir returns null when shared storage is not available. Without
                // this check, the string concatenation below would build the path "null/…".
                if (externalFilesDir == null) {
                    JSONObject failData = new JSONObject();
                    failData.put("msg", "截图失败");
                    callback.invokeAndKeepAlive(failData);
                    return;
                }
                String filePath = externalFilesDir + File.separator + name + ".png";
                File imageFile = new File(filePath);
                // The name comes from JavaScript, so a saveName like "../../x" resolves outside
                // the app directory and is rejected with the failure message before anything is
                // written.
                if (!isInsideDirectory(externalFilesDir, imageFile)) {
                    JSONObject failData = new JSONObject();
                    failData.put("msg", "截图失败");
                    callback.invokeAndKeepAlive(failData);
                    return;
                }
                try {
                    // For a name containing separators, such as "a/b", this creates the
                    // subdirectory inside the app directory before the file is opened.
                    imageFile.getParentFile().mkdirs();
                    if (!imageFile.exists()) {
                        imageFile.createNewFile();
                    }
                    outStream = new FileOutputStream(imageFile);
                    // PNG is lossless, so Android ignores the quality value of 100. The boolean
                    // result of compress is not checked here; the outcome is decided by inspecting
                    // the file below.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (outStream != null) {
                        try {
                            outStream.flush();
                            outStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }

                JSONObject data = new JSONObject();
                // IOExceptions above are only logged, so success is judged here by a file that
                // exists and is non-empty. A failed open or a zero-byte write produces the failure
                // message without a path.
                if (imageFile.exists() && imageFile.length() > 0) {
                    data.put("msg", "截图成功");
                    data.put("path", imageFile.getAbsolutePath());
                } else {
                    data.put("msg", "截图失败");
                }
                callback.invokeAndKeepAlive(data);
            }
        });
    }

    @JSMethod(uiThread = true)
    public void deleteAllParts() {
        // Removes every recorded part through the engine's parts manager. Takes no arguments,
        // unlike deletePart, which selects one part by index.
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().deleteAllParts();
    }

    @JSMethod(uiThread = true)
    public void deleteLastPart() {
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().deleteLastPart();
    }

    @JSMethod(uiThread = true)
    public void deletePart(JSONObject jsonArgs) {
        // When the "index" key is absent, index 0 is passed to the parts manager.
        int index = 0;
        if (jsonArgs.containsKey("index")) {
            index = jsonArgs.getInteger("index");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().deletePart(index);
    }

    @Override
    public void destroy() {
        // Detaches the listener from the engine so it stops calling into this destroyed module.
        // Clearing the field also silences any events already in flight.
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoRecordListener(null);
        recordCallback = null;
    }

    @JSMethod(uiThread = false)
    public int getDuration() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().getDuration();
    }

    @JSMethod(uiThread = false)
    public List<String> getVideoPathList() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().getPartsPathList();
    }

    @JSMethod(uiThread = true)
    public void insertPart(JSONObject jsonArgs) {
        // path stays null when "videoPath" is missing, and that null is passed to insertPart
        // unchanged.
        String path = null;
        if (jsonArgs.containsKey("videoPath")) {
            path = jsonArgs.getString("videoPath");
        }
        int index = 0;
        if (jsonArgs.containsKey("index")) {
            index = jsonArgs.getInteger("index");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().insertPart(path, index);
    }

    @JSMethod(uiThread = false)
    public boolean pauseBGM() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).pauseBGM();
    }

    @JSMethod(uiThread = false)
    public int pauseRecord() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).pauseRecord();
    }

    @JSMethod(uiThread = true)
    public boolean playBGM(JSONObject jsonArgs) {
        // Each missing bound defaults to 0 before both are passed to playBGMFromTime.
        int startTime = 0;
        if (jsonArgs.containsKey("fromTime")) {
            startTime = jsonArgs.getInteger("fromTime");
        }

        int endTime = 0;
        if (jsonArgs.containsKey("toTime")) {
            endTime = jsonArgs.getInteger("toTime");
        }

        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).playBGMFromTime(startTime, endTime);
    }

    @JSMethod(uiThread = false)
    public boolean resumeBGM() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).resumeBGM();
    }

    @JSMethod(uiThread = false)
    public int resumeRecord() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).resumeRecord();
    }

    @JSMethod(uiThread = true)
    public void setAspectRatio(JSONObject jsonArgs) {
        // Unlike most setters here, which default to 0, a missing "aspectRatio" key sends 1.
        int ratio = 1;
        if (jsonArgs.containsKey("aspectRatio")) {
            ratio = jsonArgs.getInteger("aspectRatio");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setAspectRatio(ratio);
    }

    @JSMethod(uiThread = false)
    public int setBGM(JSONObject jsonArgs) {
        // A missing "path" key sends an empty string to setBGM. The engine's int result is
        // returned as is.
        String path = "";
        if (jsonArgs.containsKey("path")) {
            path = jsonArgs.getString("path");
        }

        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setBGM(path);
    }

    @JSMethod(uiThread = false)
    public boolean setBGMVolume(JSONObject jsonArgs) {
        // The volume is read as a float. A missing key sends 0.
        float volume = 0;
        if (jsonArgs.containsKey("volume")) {
            volume = jsonArgs.getFloat("volume");
        }

        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setBGMVolume(volume);
    }

    @JSMethod(uiThread = true)
    public void setBeautyLevel(JSONObject jsonArgs) {
        // This and the other beauty setters below share one pattern: read a single int key, use 0
        // when it is absent, and pass the value to the beauty manager.
        int level = 0;
        if (jsonArgs.containsKey("beautyLevel")) {
            level = jsonArgs.getInteger("beautyLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setBeautyLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setBeautyStyle(JSONObject jsonArgs) {
        int style = 0;
        if (jsonArgs.containsKey("beautyStyle")) {
            style = jsonArgs.getInteger("beautyStyle");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setBeautyStyle(style);
    }

    @JSMethod(uiThread = true)
    public void setChinLevel(JSONObject jsonArgs) {
        int level = 0;
        if (jsonArgs.containsKey("chinLevel")) {
            level = jsonArgs.getInteger("chinLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setChinLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setEyeScaleLevel(JSONObject jsonArgs) {
        int level = 0;
        if (jsonArgs.containsKey("eyeScaleLevel")) {
            level = jsonArgs.getInteger("eyeScaleLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setEyeScaleLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setFaceBeautyLevel(JSONObject jsonArgs) {
        int level = 0;
        if (jsonArgs.containsKey("faceBeautyLevel")) {
            level = jsonArgs.getInteger("faceBeautyLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFaceBeautyLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setFaceShortLevel(JSONObject jsonArgs) {
        int level = 0;
        if (jsonArgs.containsKey("faceShortLevel")) {
            level = jsonArgs.getInteger("faceShortLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFaceShortLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setFaceSlimLevel(JSONObject jsonArgs) {
        int level = 0;
        if (jsonArgs.containsKey("faceSlimLevel")) {
            level = jsonArgs.getInteger("faceSlimLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFaceSlimLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setFaceVLevel(JSONObject jsonArgs) {
        int level = 0;
        if (jsonArgs.containsKey("faceVLevel")) {
            level = jsonArgs.getInteger("faceVLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFaceVLevel(level);
    }

    /**
     * Unlike most methods here, this one takes a plain string, which is opened as an asset path
     * inside the app package rather than as a file path.
     */
    @JSMethod(uiThread = true)
    public void setFilter(String filterPath) {
        Bitmap bmp;
        AssetManager assetManager = mWXSDKInstance.getContext().getAssets();
        // try-with-resources closes the asset stream even when decoding fails. decodeStream
        // returns null for data it cannot decode, and that null is passed on to setFilter.
        try (InputStream inputStream = assetManager.open(filterPath)) {
            bmp = BitmapFactory.decodeStream(inputStream);
            TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFilter(bmp);
        } catch (IOException e) {
            // A missing asset raises IOException, which is only logged, so the previous filter
            // stays in effect.
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void setFilterStrength(JSONObject jsonArgs) {
        int strength = 0;
        if (jsonArgs.containsKey("filterStrength")) {
            strength = jsonArgs.getInteger("filterStrength");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFilterStrength(strength);
    }

    @JSMethod(uiThread = true)
    public void setGreenScreenFile(JSONObject jsonArgs) {
        // A missing key sends an empty file name to setGreenScreenFile.
        String file = "";
        if (jsonArgs.containsKey("greenScreenFile")) {
            file = jsonArgs.getString("greenScreenFile");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setGreenScreenFile(file);
    }

    @JSMethod(uiThread = true)
    public void setHomeOrientation(JSONObject jsonArgs) {
        int orientation = 0;
        if (jsonArgs.containsKey("homeOrientation")) {
            orientation = jsonArgs.getInteger("homeOrientation");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setHomeOrientation(orientation);
    }

    @JSMethod(uiThread = true)
    public void setMotionMute(JSONObject jsonArgs) {
        boolean mute = false;
        // This reads the same "isMute" key as setMute but applies it to the beauty manager's
        // motion sound, not to the recording's audio.
        if (jsonArgs.containsKey("isMute")) {
            mute = jsonArgs.getBoolean("isMute");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setMotionMute(mute);
    }

    @JSMethod(uiThread = true)
    public void setMute(JSONObject jsonArgs) {
        boolean isMute = false;
        if (jsonArgs.containsKey("isMute")) {
            isMute = jsonArgs.getBoolean("isMute");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setMute(isMute);
    }

    @JSMethod(uiThread = true)
    public void setNoseSlimLevel(JSONObject jsonArgs) {
        int level = 0;
        if (jsonArgs.containsKey("noseSlimLevel")) {
            level = jsonArgs.getInteger("noseSlimLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setNoseSlimLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setRecordSpeed(JSONObject jsonArgs) {
        int speed = 0;
        if (jsonArgs.containsKey("speed")) {
            speed = jsonArgs.getInteger("speed");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setRecordSpeed(speed);
    }

    @JSMethod(uiThread = true)
    public void setRenderRotation(JSONObject jsonArgs) {
        // A missing key sends 1, not 0.
        int rotation = 1;
        if (jsonArgs.containsKey("renderRotation")) {
            rotation = jsonArgs.getInteger("renderRotation");
        }

        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setRenderRotation(rotation);
    }

    @JSMethod(uiThread = true)
    public void setReverbType(JSONObject jsonArgs) {
        int reverbType = 0;
        if (jsonArgs.containsKey("reverbType")) {
            // getIntValue returns a primitive and yields 0 for a null value. Most other methods
            // here use getInteger instead.
            reverbType = jsonArgs.getIntValue("reverbType");
        }

        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setReverb(reverbType);
    }

    @JSMethod(uiThread = true)
    public void setVideoBitrate(JSONObject jsonArgs) {
        int bitrate = 0;
        if (jsonArgs.containsKey("bitrate")) {
            bitrate = jsonArgs.getInteger("bitrate");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoBitrate(bitrate);
    }

    @JSMethod(uiThread = true)
    public void setVideoRecordListener(final JSCallback callback) {
        // A later call replaces both the stored callback and the engine listener. The anonymous
        // listener reads the field at event time, not a captured copy, which is what lets destroy
        // silence it.
        recordCallback = callback;
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoRecordListener(new TXRecordCommon.ITXVideoRecordListener() {

            @Override
            public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
                // Null result fields are omitted from the payload. retCode is always included, and
                // "type" lets JavaScript tell completion apart from progress on the shared
                // callback.
                JSONObject data = new JSONObject();
                String coverPath = result.coverPath;
                if (coverPath != null) {
                    data.put("coverPath", coverPath);
                }
                String videoPath = result.videoPath;
                if (videoPath != null) {
                    data.put("videoPath", videoPath);
                }

                String descMsg = result.descMsg;
                if (descMsg != null) {
                    data.put("descMsg", descMsg);
                }

                data.put("retCode", result.retCode);
                data.put("type", "onRecordComplete");
                if (recordCallback != null) {
                    recordCallback.invokeAndKeepAlive(data);
                }
            }

            @Override
            public void onRecordEvent(int evtId, Bundle param) {
                // Unlike the other two events, this payload carries no "type" key. It is
                // identified by "EvtID" alone.
                JSONObject data = new JSONObject();

                if (param != null) {
                    try {

                        Set<String> bundleKeys = param.keySet();
                        // Every bundle entry is copied under its own key. A value that fails to
                        // convert is skipped, and the remaining keys are still delivered.
                        for (String key : bundleKeys) {
                            try {
                                data.put(key, param.get(key));
                            } catch (JSONException e) {

                            }
                        }

                        // This is set after the copy, so it overrides any bundle entry that is
                        // itself named "EvtID".
                        data.put("EvtID", evtId);

                        if (recordCallback != null) {
                            recordCallback.invokeAndKeepAlive(data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (recordCallback != null) {
                    // With no bundle, the payload holds only the event id.
                    data.put("EvtID", evtId);
                    recordCallback.invokeAndKeepAlive(data);
                }
            }

            @Override
            public void onRecordProgress(long milliSecond) {
                JSONObject data = new JSONObject();
                // The elapsed time is passed through as the long received from the engine.
                data.put("milliSecond", milliSecond);

                data.put("type", "onRecordProgress");

                if (recordCallback != null) {
                    recordCallback.invokeAndKeepAlive(data);
                }
            }
        });

    }

    /**
     * The mode arrives as a bare int argument rather than inside a JSON object.
     */
    @JSMethod(uiThread = true)
    public void setVideoRenderMode(int mode) {
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoRenderMode(mode);
    }

    @JSMethod(uiThread = true)
    public void setVideoResolution(JSONObject jsonArgs) {
        int resolution = 0;
        if (jsonArgs.containsKey("resolution")) {
            resolution = jsonArgs.getInteger("resolution");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoResolution(resolution);
    }

    @JSMethod(uiThread = true)
    public void setVoiceChangerType(JSONObject jsonArgs) {
        int changerType = 0;
        if (jsonArgs.containsKey("voiceChangerType")) {
            changerType = jsonArgs.getInteger("voiceChangerType");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVoiceChangerType(changerType);
    }

    @JSMethod(uiThread = true)
    public void setZoom(JSONObject jsonArgs) {
        // A missing key sends 1 as the zoom distance.
        int distance = 1;
        if (jsonArgs.containsKey("distance")) {
            distance = jsonArgs.getInteger("distance");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setZoom(distance);
    }

    @JSMethod()
    public void snapshot(JSONObject jsonArgs, final JSCallback callback) {
        final String saveName;
        if (jsonArgs.containsKey("saveName")) {
            saveName = jsonArgs.getString("saveName");
        } else {
            saveName = "";
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).snapshot(new TXRecordCommon.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bmp) {
                // A null bitmap reports failure immediately without touching storage.
                // invokeAndKeepAlive keeps the callback usable, matching the save path.
                if (bmp != null) {
                    saveAndSharePic(saveName, bmp, callback);
                } else {
                    JSONObject data = new JSONObject();
                    data.put("msg", "截图失败");
                    callback.invokeAndKeepAlive(data);
                }

            }
        });
    }

    @JSMethod(uiThread = true)
    public void startCameraCustomPreview(final JSONObject jsonArgs, String viewId, final JSCallback callback) {
        // The config is built only when RecordViewFinder delivers the view, which is why jsonArgs
        // and callback are final and read inside onView.
        RecordViewFinder.getInstance().findView(mWXSDKInstance, viewId, new RecordViewCallback() {
            @Override
            public void onView(TXCloudVideoView view) {
                // The defaults used when a key is absent are fps 20, bps 2400, gop 3, minDuration
                // 5, maxDuration 60 and front camera true. Each is copied into the matching
                // TXUGCCustomConfig field without range checks.
                int videoFps = 20;
                if (jsonArgs.containsKey("fps")) {
                    videoFps = jsonArgs.getInteger("fps");
                }

                int bitrate = 2400;
                if (jsonArgs.containsKey("bps")) {
                    bitrate = jsonArgs.getInteger("bps");
                }

                int gop = 3;
                if (jsonArgs.containsKey("gop")) {
                    gop = jsonArgs.getInteger("gop");
                }

                int minDuration = 5;
                if (jsonArgs.containsKey("minDuration")) {
                    minDuration = jsonArgs.getInteger("minDuration");
                }

                int maxDuration = 60;
                if (jsonArgs.containsKey("maxDuration")) {
                    maxDuration = jsonArgs.getInteger("maxDuration");
                }


                boolean front = true;
                if (jsonArgs.containsKey("frontCamera")) {
                    front = jsonArgs.getBoolean("frontCamera");
                }

                TXRecordCommon.TXUGCCustomConfig config = new TXRecordCommon.TXUGCCustomConfig();
                config.videoFps = videoFps;
                config.videoBitrate = bitrate;
                config.videoGop = gop;
                config.minDuration = minDuration;
                config.maxDuration = maxDuration;
                config.isFront = front;
                int result = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).startCameraCustomPreview(config, view);
                JSONObject retJson = new JSONObject();
                retJson.put("ret", result);
                // invoke is used here rather than invokeAndKeepAlive, so this callback serves only
                // to report the single start result under "ret".
                callback.invoke(retJson);
            }
        });

    }

    @JSMethod(uiThread = true)
    public void startCameraSimplePreview(final JSONObject jsonArgs, String viewId, final JSCallback callback) {
        RecordViewFinder.getInstance().findView(mWXSDKInstance, viewId, new RecordViewCallback() {
            @Override
            public void onView(TXCloudVideoView view) {
                // Missing keys fall back to VIDEO_QUALITY_MEDIUM and the front camera. The
                // view-lookup and result-reporting pattern matches the custom preview.
                int quality = TXRecordCommon.VIDEO_QUALITY_MEDIUM;
                if (jsonArgs.containsKey("videoQuality")) {
                    quality = jsonArgs.getInteger("videoQuality");
                }
                boolean front = true;
                if (jsonArgs.containsKey("frontCamera")) {
                    front = jsonArgs.getBoolean("frontCamera");
                }

                TXRecordCommon.TXUGCSimpleConfig config = new TXRecordCommon.TXUGCSimpleConfig();
                config.videoQuality = quality;
                config.isFront = front;

                int result = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).startCameraSimplePreview(config, view);
                JSONObject retJson = new JSONObject();
                retJson.put("ret", result);
                callback.invoke(retJson);
            }
        });
    }


    @JSMethod(uiThread = false)
    public int startRecord() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).startRecord();
    }

    @JSMethod(uiThread = false)
    public boolean stopBGM() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).stopBGM();
    }

    @JSMethod(uiThread = true)
    public void stopCameraPreview() {
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).stopCameraPreview();
    }

    @JSMethod(uiThread = true)
    public void stopRecord() {
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).stopRecord();
    }

    @JSMethod(uiThread = false)
    public boolean switchCamera(JSONObject jsonArgs) {
        // A missing key selects the front camera, matching the preview defaults.
        boolean isFront = true;
        if (jsonArgs.containsKey("isFront")) {
            isFront = jsonArgs.getBoolean("isFront");
        }
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).switchCamera(isFront);
    }

    @JSMethod(uiThread = false)
    public boolean toggleTorch(JSONObject jsonArgs) {

        // A missing "enable" key passes false to toggleTorch.
        boolean enable = false;
        if (jsonArgs.containsKey("enable")) {
            enable = jsonArgs.getBoolean("enable");
        }
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).toggleTorch(enable);
    }

}

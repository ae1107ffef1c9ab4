/*
 * Bridges a Weex JavaScript page to the Tencent UGC short-video recorder. Each bridge method reads
 * optional keys from a JSON argument object and falls back to a fixed default when a key is
 * absent. It then forwards the value to the recorder returned by TXUGCRecord.getInstance for the
 * page's context, and answers through a JS callback, usually with a "type" naming the call plus
 * any code, flag or value the recorder returned. Recorder events go to a listener registered by
 * setVideoRecordListener, which forwards them to the stored recordCallback field; destroy clears
 * both. Snapshots are saved as PNG files in the app's external files directory on a background
 * task, and camera previews start only after RecordViewFinder resolves the target view.
 */
package com.tx.video;

import android.content.Context;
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
import java.util.UUID;

/**
 * Extending DestroyableModule lets the Weex engine call destroy when the page goes away. No
 * recorder reference is kept in a field; every bridge method and destroy looks the recorder up
 * again with getInstance and the page's context.
 */
public class UGCRecordModule extends WXSDKEngine.DestroyableModule {

    /**
     * JS function that receives recorder events, set by setVideoRecordListener and cleared by
     * destroy. The listener reads this field at the moment each event fires, so replacing or
     * nulling it redirects or silences events without registering the listener again.
     */
    private JSCallback recordCallback;

    // 判断目标文件是否位于指定目录之下
    private static boolean isInsideDir(File base, File target) {
        // Canonical paths resolve ".", ".." and symbolic links. A save name such as "../x"
        // therefore yields a path that no longer starts with the base directory.
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Appending the separator stops a sibling with a shared prefix from passing, e.g. base
            // /a/files against /a/filesX/p.png. It also makes a target equal to the base itself
            // return false.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory, so the caller
            // refuses it.
            return false;
        }
    }

    // 保存图片并回调结果
    private void saveAndSharePic(String saveName, Bitmap bitmap, final JSCallback callback) {

        // AsyncTask.execute runs the runnable on AsyncTask's shared serial executor, keeping PNG
        // compression and file I/O off the caller's thread. The JS callback is therefore invoked
        // from that background thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // A random UUID is the default file name; a non-empty caller name replaces it as
                // given, so reusing a name writes over the earlier file.
                String shortName = UUID.randomUUID().toString();
                if (saveName.length() > 0) {
                    shortName = saveName;
                }

                // 保存图片
                Context context = mWXSDKInstance.getContext();
                // getExternalFilesDir returns null when shared storage is unavailable. The reply
                // then carries the same failure message as other failures and no path.
                File file = context.getExternalFilesDir(null);
                if (file == null) { // 外部存储不可用
                    JSONObject failResult = new JSONObject();
                    failResult.put("msg", "截图失败");
                    callback.invokeAndKeepAlive(failResult);
                    return;
                }
                // Plain concatenation builds the path, e.g. base .../files with name "clip1" gives
                // .../files/clip1.png.
                String dest = file + File.separator + shortName + ".png";

                File pictureFile = new File(dest);
                // The containment check runs before anything is created, so a rejected name leaves
                // no directories or files behind.
                if (!isInsideDir(file, pictureFile)) {
                    JSONObject failResult = new JSONObject();
                    failResult.put("msg", "截图失败");
                    callback.invokeAndKeepAlive(failResult);
                    return;
                }
                FileOutputStream fos = null;
                try {

                    // mkdirs is needed when the name holds sub-folders such as "shots/a", which
                    // still pass the containment check. The parent is never null because the path
                    // always contains a separator.
                    pictureFile.getParentFile().mkdirs();
                    if (!pictureFile.exists()) {
                        pictureFile.createNewFile();
                    }

                    // Opening a FileOutputStream on an existing file truncates it, so the new
                    // image fully replaces old content.
                    fos = new FileOutputStream(pictureFile);
                    // PNG is lossless and Bitmap.compress ignores the quality value for it. The
                    // boolean result is not checked; success is judged afterwards from the file on
                    // disk.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (IOException e) {
                    // Write errors are only logged; the existence and length check below decides
                    // what the caller hears.
                    e.printStackTrace();
                } finally {
                    // Flush and close sit in finally so the stream is released even when
                    // compression or opening threw.
                    try {
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // 返回截图
                JSONObject result = new JSONObject();
                // A missing or zero-length file counts as failure, e.g. when nothing was written
                // before an exception.
                if (pictureFile.exists() && pictureFile.length() > 0) {
                    result.put("msg", "截图成功");
                    result.put("path", pictureFile.getAbsolutePath());
                } else {
                    result.put("msg", "截图失败");
                }
                // Only a success reply carries "path", the absolute location of the saved PNG;
                // failures carry "msg" alone.
                callback.invokeAndKeepAlive(result);
            }
        });
    }

    // 删除所有视频片段
    @JSMethod(uiThread = true)
    public void deleteAllParts(JSONObject args, final JSCallback callback) {
        // Clears every recorded part in the parts manager; the reply carries only the type, with
        // nothing from the recorder.
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().deleteAllParts();

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "deleteAllParts");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 删除最后一个片段
    @JSMethod(uiThread = true)
    public void deleteLastPart(JSONObject args, final JSCallback callback) {
        // Removes the most recently recorded part; the reply is a bare acknowledgement.
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().deleteLastPart();

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "deleteLastPart");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 删除指定位置的片段
    @JSMethod(uiThread = true)
    public void deletePart(JSONObject args, final JSCallback callback) {
        // With no "index" key the part at position 0 is the one deleted.
        int index = 0;
        if (args.containsKey("index")) {
            index = args.getInteger("index");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().deletePart(index);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "deletePart");
            callback.invokeAndKeepAlive(result);
        }
    }

    /**
     * Detaching the recorder listener and dropping recordCallback stops events from reaching a
     * destroyed page. Camera and recorder teardown is left to the stopCameraPreview and release
     * bridge methods.
     */
    @Override
    public void destroy() {
        // Passing null replaces the listener set by setVideoRecordListener.
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoRecordListener(null);
        recordCallback = null;
    }

    // 获取录制视频的总时长
    @JSMethod(uiThread = true)
    public void getDuration(JSONObject args, final JSCallback callback) {
        // The parts manager's total duration is returned as-is under "duration".
        int duration = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().getDuration();

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "getDuration");
            result.put("duration", duration);
            callback.invokeAndKeepAlive(result);
        }
    }

    // 获取所有视频片段的路径列表
    @JSMethod(uiThread = true)
    public void getVideoPathList(JSONObject args, final JSCallback callback) {
        // The list of part file paths is put into the reply unchanged under "pathList".
        List<String> pathList = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().getPartsPathList();

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "getVideoPathList");
            result.put("pathList", pathList);
            callback.invokeAndKeepAlive(result);
        }
    }

    // 插入一个视频片段
    @JSMethod(uiThread = true)
    public void insertPart(JSONObject args, final JSCallback callback) {
        // Without "videoPath" a null path is passed to insertPart; without "index" the position is
        // 0.
        String videoPath = null;
        if (args.containsKey("videoPath")) {
            videoPath = args.getString("videoPath");
        }
        int index = 0;
        if (args.containsKey("index")) {
            index = args.getInteger("index");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().insertPart(videoPath, index);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "insertPart");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 暂停背景音乐
    @JSMethod(uiThread = true)
    public void pauseBGM(JSONObject args, final JSCallback callback) {
        // The recorder's success flag is returned under "isSuccess", the same shape resumeBGM,
        // stopBGM and setBGMVolume use.
        boolean isSuccess = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).pauseBGM();

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "pauseBGM");
            result.put("isSuccess", isSuccess);
            callback.invokeAndKeepAlive(result);
        }
    }

    // 暂停录制
    @JSMethod(uiThread = true)
    public void pauseRecord(JSONObject args, final JSCallback callback) {
        // The recorder's int return code is passed back under "code".
        int ret = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).pauseRecord();

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("code",ret);
            result.put("type", "pauseRecord");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 播放背景音乐
    @JSMethod(uiThread = true)
    public void playBGM(JSONObject args, final JSCallback callback) {
        // Missing "fromTime" and "toTime" both default to 0 before being handed to
        // playBGMFromTime.
        int startTime = 0;
        if (args.containsKey("fromTime")) {
            startTime = args.getInteger("fromTime");
        }
        int endTime = 0;
        if (args.containsKey("toTime")) {
            endTime = args.getInteger("toTime");
        }
        // The JS keys fromTime and toTime map to playBGMFromTime's start and end arguments in that
        // order.
        boolean isSuccess = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).playBGMFromTime(startTime, endTime);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "playBGM");
            result.put("isSuccess", isSuccess);
            callback.invokeAndKeepAlive(result);
        }
    }

    // 释放录制SDK的相关资源
    @JSMethod(uiThread = true)
    public void release(JSONObject args, final JSCallback callback) {
        // Frees the recorder's resources; the reply is an acknowledgement with no result from the
        // recorder.
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).release();

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "release");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 恢复播放背景音乐
    @JSMethod(uiThread = true)
    public void resumeBGM(JSONObject args, final JSCallback callback) {
        boolean isSuccess = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).resumeBGM();

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "resumeBGM");
            result.put("isSuccess", isSuccess);
            callback.invokeAndKeepAlive(result);
        }
    }

    // 恢复录制
    @JSMethod(uiThread = true)
    public void resumeRecord(JSONObject args, final JSCallback callback) {
        // Returns the recorder's code under "code", matching pauseRecord's reply shape.
        int ret = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).resumeRecord();

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("code", ret);
            result.put("type", "resumeRecord");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置长宽比
    @JSMethod(uiThread = true)
    public void setAspectRatio(JSONObject args, final JSCallback callback) {
        // A missing "aspectRatio" sends 1; the value is passed to the recorder unchanged.
        int aspectRatio = 1;
        if (args.containsKey("aspectRatio")) {
            aspectRatio = args.getInteger("aspectRatio");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setAspectRatio(aspectRatio);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setAspectRatio");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置背景音乐
    @JSMethod(uiThread = true)
    public void setBGM(JSONObject args, final JSCallback callback) {
        // An absent "path" sends an empty string to setBGM.
        String path = "";
        if (args.containsKey("path")) {
            path = args.getString("path");
        }
        // setBGM's int result is returned to JS under "duration".
        int duration = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setBGM(path);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setBGM");
            result.put("duration", duration);
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置背景音乐的通知
    @JSMethod(uiThread = true)
    public void setBGMNofify(JSONObject args, final JSCallback callback) {
        // The notifier's three methods close over this call's callback, so one JS function
        // receives start, progress and completion events told apart by "type". No acknowledgement
        // is sent when the notifier is registered.
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setBGMNofify(new TXRecordCommon.ITXBGMNotify() {
            @Override
            public void onBGMStart() {
                if (callback != null) {
                    JSONObject result = new JSONObject();
                    result.put("type", "onBGMStart");
                    callback.invokeAndKeepAlive(result);
                }
            }

            @Override
            public void onBGMProgress(long progress, long duration) {
                if (callback != null) {
                    JSONObject result = new JSONObject();
                    // Progress and total length are forwarded under the keys progressMs and
                    // durationMs.
                    result.put("progressMs", progress);
                    result.put("durationMs", duration);
                    result.put("type", "onBGMProgress");
                    callback.invokeAndKeepAlive(result);
                }

            }

            @Override
            public void onBGMComplete(int error) {
                if (callback != null) {
                    JSONObject result = new JSONObject();
                    result.put("type", "onBGMComplete");
                    // The completion error value is passed under "code".
                    result.put("code", error);
                    callback.invokeAndKeepAlive(result);
                }
            }
        });
    }

    // 设置背景音乐音量
    @JSMethod(uiThread = true)
    public void setBGMVolume(JSONObject args, final JSCallback callback) {
        // A missing "volume" sends 0.0 to setBGMVolume.
        float volume = 0;
        if (args.containsKey("volume")) {
            volume = args.getFloat("volume");
        }
        boolean isSuccess = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setBGMVolume(volume);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setBGMVolume");
            result.put("isSuccess", isSuccess);
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置美颜级别
    @JSMethod(uiThread = true)
    public void setBeautyLevel(JSONObject args, final JSCallback callback) {
        // A missing "beautyLevel" sends 0 to the beauty manager. The beauty, face, eye, nose and
        // chin setters below repeat this shape: read one int key, default 0, forward it, and reply
        // with the type only.
        int beautyLevel = 0;
        if (args.containsKey("beautyLevel")) {
            beautyLevel = args.getInteger("beautyLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setBeautyLevel(beautyLevel);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setBeautyLevel");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置美颜类型
    @JSMethod(uiThread = true)
    public void setBeautyStyle(JSONObject args, final JSCallback callback) {
        // The style value is sent as a raw int, 0 when absent.
        int beautyStyle = 0;
        if (args.containsKey("beautyStyle")) {
            beautyStyle = args.getInteger("beautyStyle");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setBeautyStyle(beautyStyle);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setBeautyStyle");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置下巴
    @JSMethod(uiThread = true)
    public void setChinLevel(JSONObject args, final JSCallback callback) {
        // A missing "chinLevel" sends 0.
        int chinLevel = 0;
        if (args.containsKey("chinLevel")) {
            chinLevel = args.getInteger("chinLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setChinLevel(chinLevel);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setChinLevel");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置大眼级别
    @JSMethod(uiThread = true)
    public void setEyeScaleLevel(JSONObject args, final JSCallback callback) {
        // A missing "eyeScaleLevel" sends 0.
        int eyeScaleLevel = 0;
        if (args.containsKey("eyeScaleLevel")) {
            eyeScaleLevel = args.getInteger("eyeScaleLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setEyeScaleLevel(eyeScaleLevel);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setEyeScaleLevel");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置脸部美颜级别
    @JSMethod(uiThread = true)
    public void setFaceBeautyLevel(JSONObject args, final JSCallback callback) {
        // A missing "faceBeautyLevel" sends 0.
        int faceBeautyLevel = 0;
        if (args.containsKey("faceBeautyLevel")) {
            faceBeautyLevel = args.getInteger("faceBeautyLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFaceBeautyLevel(faceBeautyLevel);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setFaceBeautyLevel");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置短脸级别
    @JSMethod(uiThread = true)
    public void setFaceShortLevel(JSONObject args, final JSCallback callback) {
        // A missing "faceShortLevel" sends 0.
        int faceShortLevel = 0;
        if (args.containsKey("faceShortLevel")) {
            faceShortLevel = args.getInteger("faceShortLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFaceShortLevel(faceShortLevel);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setFaceShortLevel");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置瘦脸级别
    @JSMethod(uiThread = true)
    public void setFaceSlimLevel(JSONObject args, final JSCallback callback) {
        // A missing "faceSlimLevel" sends 0.
        int faceSlimLevel = 0;
        if (args.containsKey("faceSlimLevel")) {
            faceSlimLevel = args.getInteger("faceSlimLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFaceSlimLevel(faceSlimLevel);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setFaceSlimLevel");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置 V 脸级别
    @JSMethod(uiThread = true)
    public void setFaceVLevel(JSONObject args, final JSCallback callback) {
        // A missing "faceVLevel" sends 0.
        int faceVLevel = 0;
        if (args.containsKey("faceVLevel")) {
            faceVLevel = args.getInteger("faceVLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFaceVLevel(faceVLevel);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setFaceVLevel");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置滤镜
    @JSMethod(uiThread = true)
    public void setFilter(JSONObject args, final JSCallback callback) {
        // "filter" names a file inside the app's assets, not a file system path.
        String filter = "";
        if (args.containsKey("filter")) {
            filter = args.getString("filter");
        }

        AssetManager am = mWXSDKInstance.getContext().getAssets();
        Bitmap image = null;
        // try-with-resources closes the asset stream whether decoding succeeds or
        // AssetManager.open throws for a missing asset.
        try (InputStream in = am.open(filter)) {
            image = BitmapFactory.decodeStream(in);
            TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFilter(image);

            // The success reply has only "type", while the failure reply adds "isSuccess": false,
            // so JS must treat a missing isSuccess as success.
            if (callback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "setFilter");
                callback.invokeAndKeepAlive(result);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "setFilter");
                result.put("isSuccess", false);
                callback.invokeAndKeepAlive(result);
            }
        }
    }

    // 设置滤镜强度
    @JSMethod(uiThread = true)
    public void setFilterStrength(JSONObject args, final JSCallback callback) {
        // A missing "filterStrength" sends 0.
        int filterStrength = 0;
        if (args.containsKey("filterStrength")) {
            filterStrength = args.getInteger("filterStrength");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFilterStrength(filterStrength);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setFilterStrength");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置美颜的绿幕文件
    @JSMethod(uiThread = true)
    public void setGreenScreenFile(JSONObject args, final JSCallback callback) {
        // The green screen file path defaults to an empty string and is passed to the beauty
        // manager as-is.
        String greenScreenFile = "";
        if (args.containsKey("greenScreenFile")) {
            greenScreenFile = args.getString("greenScreenFile");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setGreenScreenFile(greenScreenFile);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setGreenScreenFile");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置 Home 键方向
    @JSMethod(uiThread = true)
    public void setHomeOrientation(JSONObject args, final JSCallback callback) {
        // The JS key is "homeOrientation" while the recorder setter is setHomeOrientation; 0 is
        // sent when it is absent.
        int orientation = 0;
        if (args.containsKey("homeOrientation")) {
            orientation = args.getInteger("homeOrientation");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setHomeOrientation(orientation);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setHomeOrientation");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置动效是否静音
    @JSMethod(uiThread = true)
    public void setMotionMute(JSONObject args, final JSCallback callback) {
        // Motion mute defaults to false, so omitting "isMute" unmutes.
        boolean isMute = false;
        if (args.containsKey("isMute")) {
            isMute = args.getBoolean("isMute");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setMotionMute(isMute);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setMotionMute");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置是否静音
    @JSMethod(uiThread = true)
    public void setMute(JSONObject args, final JSCallback callback) {
        // This reads the same "isMute" key as setMotionMute but targets the recorder itself rather
        // than the beauty manager.
        boolean isMute = false;
        if (args.containsKey("isMute")) {
            isMute = args.getBoolean("isMute");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setMute(isMute);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setMute");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置瘦鼻级别
    @JSMethod(uiThread = true)
    public void setNoseSlimLevel(JSONObject args, final JSCallback callback) {
        // A missing "noseSlimLevel" sends 0.
        int noseSlimLevel = 0;
        if (args.containsKey("noseSlimLevel")) {
            noseSlimLevel = args.getInteger("noseSlimLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setNoseSlimLevel(noseSlimLevel);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setNoseSlimLevel");
            callback.invokeAndKeepAlive(result);
        }
    }


    // 设置录制速度
    @JSMethod(uiThread = true)
    public void setRecordSpeed(JSONObject args, final JSCallback callback) {
        // A missing "speed" sends 0 to setRecordSpeed.
        int speed = 0;
        if (args.containsKey("speed")) {
            speed = args.getInteger("speed");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setRecordSpeed(speed);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setRecordSpeed");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置本地渲染画面的旋转角度
    @JSMethod(uiThread = true)
    public void setRenderRotation(JSONObject args, final JSCallback callback) {
        // The rotation defaults to 1, not 0, when "renderRotation" is absent.
        int rotation = 1;
        if (args.containsKey("renderRotation")) {
            rotation = args.getInteger("renderRotation");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setRenderRotation(rotation);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setRenderRotation");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置混响类型
    @JSMethod(uiThread = true)
    public void setReverbType(JSONObject args, final JSCallback callback) {
        int reverbType = 0;
        if (args.containsKey("reverbType")) {
            // getIntValue yields a primitive, giving 0 for a null value, where most other methods
            // use getInteger.
            reverbType = args.getIntValue("reverbType");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setReverb(reverbType);

        if (callback != null) {
            JSONObject result = new JSONObject();
            // The reply type is "setReverb", not the method name, so JS listeners must match that
            // string.
            result.put("type", "setReverb");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置视频的码率
    @JSMethod(uiThread = true)
    public void setVideoBitrate(JSONObject args, final JSCallback callback) {
        // A missing "bitrate" sends 0 to setVideoBitrate.
        int bitrate = 0;
        if (args.containsKey("bitrate")) {
            bitrate = args.getInteger("bitrate");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoBitrate(bitrate);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setVideoBitrate");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置视频录制结果回调接口
    @JSMethod(uiThread = true)
    public void setVideoRecordListener(JSCallback recordCallback, final JSCallback callback) {

        // The first bridge argument is a JS function, not an argument object; it is stored so the
        // listener below can reach it.
        this.recordCallback = recordCallback;

        // The anonymous listener reads recordCallback through the outer instance at each event, so
        // destroy can cut it off without touching the recorder.
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoRecordListener(new TXRecordCommon.ITXVideoRecordListener() {
            @Override
            public void onRecordEvent(int i, Bundle bundle) {
                JSONObject result = new JSONObject();

                // Every bundle entry is copied into the reply, then "EvtID" is added and
                // overwrites any bundle key of that name.
                if (bundle != null) {
                    try {
                        for (String key : bundle.keySet()) {
                            try {
                                // A key whose put throws JSONException is skipped so the remaining
                                // entries still copy.
                                result.put(key, bundle.get(key));
                            } catch (JSONException e) {

                            }
                        }
                        result.put("EvtID", i);

                        // The field is checked at event time because destroy may have cleared it.
                        if (UGCRecordModule.this.recordCallback != null) {
                            UGCRecordModule.this.recordCallback.invokeAndKeepAlive(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (UGCRecordModule.this.recordCallback != null) {
                    // Without a bundle, the event reply holds only the event id. Event replies
                    // have no "type" key, unlike progress and completion replies.
                    result.put("EvtID", i);
                    UGCRecordModule.this.recordCallback.invokeAndKeepAlive(result);
                }
            }

            @Override
            public void onRecordProgress(long milliSecond) {
                JSONObject result = new JSONObject();
                // Recorded time is forwarded under "milliSecond", with "type" set to
                // onRecordProgress.
                result.put("milliSecond", milliSecond);
                result.put("type", "onRecordProgress");
                if (UGCRecordModule.this.recordCallback != null) {
                    UGCRecordModule.this.recordCallback.invokeAndKeepAlive(result);
                }
            }

            @Override
            public void onRecordComplete(TXRecordCommon.TXRecordResult txRecordResult) {
                JSONObject result = new JSONObject();
                // Cover path, video path and description are added only when non-null. "retCode"
                // and "type" are always present.
                if (txRecordResult.coverPath != null) {
                    result.put("coverPath", txRecordResult.coverPath);
                }
                if (txRecordResult.videoPath != null) {
                    result.put("videoPath", txRecordResult.videoPath);
                }
                if (txRecordResult.descMsg != null) {
                    result.put("descMsg", txRecordResult.descMsg);
                }
                result.put("retCode", txRecordResult.retCode);
                result.put("type", "onRecordComplete");

                if (UGCRecordModule.this.recordCallback != null) {
                    UGCRecordModule.this.recordCallback.invokeAndKeepAlive(result);
                }
            }
        });

        // The second callback only acknowledges registration; events go to recordCallback instead.
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setVideoRecordListener");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置视图的绘制模式
    @JSMethod(uiThread = true)
    public void setVideoRenderMode(JSONObject args, final JSCallback callback) {
        int mode = 0;
        if (args.containsKey("mode")) {
            // getIntValue gives 0 for a null value; 0 is also the default when "mode" is absent.
            mode = args.getIntValue("mode");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoRenderMode(mode);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setVideoRenderMode");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置视频的分辨率
    @JSMethod(uiThread = true)
    public void setVideoResolution(JSONObject args, final JSCallback callback) {
        // A missing "resolution" sends 0 to setVideoResolution.
        int resolution = 0;
        if (args.containsKey("resolution")) {
            resolution = args.getInteger("resolution");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoResolution(resolution);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setVideoResolution");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置变声类型
    @JSMethod(uiThread = true)
    public void setVoiceChangerType(JSONObject args, final JSCallback callback) {
        // A missing "voiceChangerType" sends 0.
        int voiceChangerType = 0;
        if (args.containsKey("voiceChangerType")) {
            voiceChangerType = args.getInteger("voiceChangerType");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVoiceChangerType(voiceChangerType);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setVoiceChangerType");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 设置摄像头的缩放倍数
    @JSMethod(uiThread = true)
    public void setZoom(JSONObject args, final JSCallback callback) {
        // The zoom value defaults to 1 when "distance" is absent.
        int distance = 1;
        if (args.containsKey("distance")) {
            distance = args.getInteger("distance");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setZoom(distance);

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "setZoom");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 截取当前视频画面
    @JSMethod
    public void snapshot(JSONObject args, final JSCallback callback) {
        // An absent "saveName" leaves it empty, which makes saveAndSharePic fall back to a UUID
        // file name.
        String saveName = "";
        if (args.containsKey("saveName")) {
            saveName = args.getString("saveName");
        }
        // The anonymous listener can only capture effectively final locals, and saveName is
        // reassigned above, so a final copy is needed.
        final String finalSaveName = saveName;
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).snapshot(new TXRecordCommon.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bitmap) {

                // A bitmap is handed to saveAndSharePic, which replies later from its background
                // task.
                if (bitmap != null) {

                    saveAndSharePic(finalSaveName, bitmap, callback);

                } else {
                    // A null bitmap gets the same failure message as a failed save, with no path.
                    JSONObject result = new JSONObject();
                    result.put("msg", "截图失败");
                    callback.invokeAndKeepAlive(result);
                }
            }
        });

    }

    // 启动自定义相机预览
    @JSMethod(uiThread = true)
    public void startCameraCustomPreview(final JSONObject args, final JSCallback callback) {

        // The view reference defaults to an empty string. The preview settings are read inside
        // onView, which is why args is declared final.
        String vRefId = "";
        if (args.containsKey("view")) {
            vRefId = args.getString("view");
        }
        RecordViewFinder.getInstance().findView(mWXSDKInstance, vRefId, new RecordViewCallback() {
            @Override
            public void onView(TXCloudVideoView view) {

                // Defaults when keys are absent: fps 20, bps 2400, gop 3, minDuration 5,
                // maxDuration 60 and front camera on.
                int videoFps = 20;
                if (args.containsKey("fps")) {
                    videoFps = args.getInteger("fps");
                }
                int videoBitrate = 2400;
                if (args.containsKey("bps")) {
                    videoBitrate = args.getInteger("bps");
                }
                int videoGop = 3;
                if (args.containsKey("gop")) {
                    videoGop = args.getInteger("gop");
                }
                int minDuration = 5;
                if (args.containsKey("minDuration")) {
                    minDuration = args.getInteger("minDuration");
                }
                int maxDuration = 60;
                if (args.containsKey("maxDuration")) {
                    maxDuration = args.getInteger("maxDuration");
                }
                boolean isFront = true;
                if (args.containsKey("frontCamera")) {
                    isFront = args.getBoolean("frontCamera");
                }

                // Each value is copied into the recorder's custom config field of the same
                // meaning, e.g. "bps" into videoBitrate.
                TXRecordCommon.TXUGCCustomConfig config = new TXRecordCommon.TXUGCCustomConfig();
                config.videoFps = videoFps;
                config.videoBitrate = videoBitrate;
                config.videoGop = videoGop;
                config.minDuration = minDuration;
                config.maxDuration = maxDuration;
                config.isFront = isFront;

                // The preview is started on the view that RecordViewFinder resolved, and its
                // return code is replied under "ret".
                int code = TXUGCRecord.getInstance(mWXSDKInstance.getContext())
                        .startCameraCustomPreview(config, view);

                JSONObject result = new JSONObject();
                result.put("ret", code);
                // invoke rather than invokeAndKeepAlive makes this a one-shot Weex callback.
                // Unlike the simple preview, this reply carries no "type".
                callback.invoke(result);
            }
        });

    }

    // 启动相机预览
    @JSMethod(uiThread = true)
    public void startCameraSimplePreview(final JSONObject args, final JSCallback callback) {

        String vRefId = "";
        if (args.containsKey("view")) {
            vRefId = args.getString("view");
        }
        RecordViewFinder.getInstance().findView(mWXSDKInstance, vRefId, new RecordViewCallback() {
            @Override
            public void onView(TXCloudVideoView view) {

                // Without "videoQuality" the recorder's medium-quality constant is used.
                int videoQuality = TXRecordCommon.VIDEO_QUALITY_MEDIUM;
                if (args.containsKey("videoQuality")) {
                    videoQuality = args.getInteger("videoQuality");
                }
                boolean isFront = true;
                if (args.containsKey("frontCamera")) {
                    isFront = args.getBoolean("frontCamera");
                }

                // The simple config holds only quality and camera side; fps, bitrate and durations
                // are not set here.
                TXRecordCommon.TXUGCSimpleConfig config = new TXRecordCommon.TXUGCSimpleConfig();
                config.videoQuality = videoQuality;
                config.isFront = isFront;

                int code = TXUGCRecord.getInstance(mWXSDKInstance.getContext())
                        .startCameraSimplePreview(config, view);

                JSONObject result = new JSONObject();
                result.put("type", "startCameraSimplePreview");
                result.put("ret", code);
                // One-shot invoke, replying with both "type" and the recorder's return code under
                // "ret".
                callback.invoke(result);
            }
        });


    }

    // 开始录制
    @JSMethod(uiThread = true)
    public void startRecord(JSONObject args, final JSCallback callback) {
        // The recorder's start code is sent back under "code".
        int result = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).startRecord();

        if (callback != null) {
            JSONObject response = new JSONObject();
            response.put("type", "startRecord");
            response.put("code", result);
            callback.invokeAndKeepAlive(response);
        }
    }

    // 停止播放背景音乐
    @JSMethod(uiThread = true)
    public void stopBGM(JSONObject args, final JSCallback callback) {
        // The stop result is sent back as a boolean under "isSuccess".
        boolean isSuccess = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).stopBGM();

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "stopBGM");
            result.put("isSuccess", isSuccess);
            callback.invokeAndKeepAlive(result);
        }
    }

    // 停止相机预览
    @JSMethod(uiThread = true)
    public void stopCameraPreview(JSONObject args, final JSCallback callback) {
        // Stops the camera preview; the reply is an acknowledgement only.
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).stopCameraPreview();

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", "stopCameraPreview");
            callback.invokeAndKeepAlive(result);
        }
    }

    // 停止录制
    @JSMethod(uiThread = true)
    public void stopRecord(JSONObject args, final JSCallback callback) {
        // The recorder's stop code is sent back under "code".
        int result = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).stopRecord();

        if (callback != null) {
            JSONObject response = new JSONObject();
            response.put("code", result);
            response.put("type", "stopRecord");
            callback.invokeAndKeepAlive(response);
        }
    }

    // 切换前后置摄像头
    @JSMethod(uiThread = true)
    public void switchCamera(JSONObject args, final JSCallback callback) {
        // Defaults to the front camera when "frontCamera" is absent.
        boolean isFront = true;
        if (args.containsKey("frontCamera")) {
            isFront = args.getBoolean("frontCamera");
        }
        boolean result = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).switchCamera(isFront);

        if (callback != null) {
            JSONObject response = new JSONObject();
            response.put("type", "switchCamera");
            // The boolean from switchCamera goes under "code", not "isSuccess" as in the BGM
            // methods.
            response.put("code", result);
            callback.invokeAndKeepAlive(response);
        }
    }

    // 是否打开手电筒
    @JSMethod(uiThread = true)
    public void toggleTorch(JSONObject args, final JSCallback callback) {
        // Omitting "enable" asks for the torch to be turned off.
        boolean bEnable = false;
        if (args.containsKey("enable")) {
            bEnable = args.getBoolean("enable");
        }
        boolean result = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).toggleTorch(bEnable);

        if (callback != null) {
            JSONObject response = new JSONObject();
            response.put("type", "toggleTorch");
            // "enable" carries the boolean toggleTorch returned, not the requested state.
            response.put("enable", result);
            callback.invokeAndKeepAlive(response);
        }
    }

}

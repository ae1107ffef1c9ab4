/*
 * Exposes short-video recording, editing, joining and uploading to Weex JavaScript as a native
 * module. Each entry point reads optional keys from a JSON parameter object and falls back to
 * fixed defaults. It then either starts one of the video activities with the settings packed as
 * Intent extras, or, for direct upload, drives a TXUGCPublish itself. The JS callback and several
 * UI switches are not put in the Intent but stored in the shared SingletonCallBack, which each
 * entry point writes first; the upload listener reads the callback back from there. The fields
 * below keep the last edit settings and the current direct-upload publisher, which canclePublish
 * uses.
 */
package com.tx.video;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lib.common.SingletonCallBack;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.demo.videoediter.TCVideoCutActivity;
import com.tencent.liteav.demo.videoediter.TCVideoEditerActivity;
import com.tencent.liteav.demo.videoediter.TCVideoJoinChooseActivity;
import com.tencent.liteav.demo.videoediter.TCVideoPickerActivity;
import com.tencent.liteav.demo.videorecord.TCVideoRecordActivity;
import com.tencent.liteav.demo.videouploader.videopublish.TCVideoPublishActivity;
import com.tencent.liteav.demo.videouploader.videoupload.TXUGCPublish;
import com.tencent.liteav.demo.videouploader.videoupload.TXUGCPublishTypeDef;
import com.tencent.ugc.TXUGCBase;

import java.io.File;

/**********************************************************************************************
*  @file    : TXVideoModule.java
*  @note    : 腾讯短视频原生插件
************************************************************************************************/
public class TXVideoModule extends WXSDKEngine.DestroyableModule {

    /**
     * Set only by a direct upload in upload and replaced by each one, so canclePublish acts on
     * whichever publisher was created last and does nothing while this is still null.
     */
    private TXUGCPublish 	mTXugcPublish;      //!< 腾讯云短视频UGC发布类
    /**
     * These three fields are reset to their defaults and then overwritten on every edit call, so
     * they only ever hold the most recent call's values.
     */
    private int             _compressResolution;//!< 视频压缩分辨率
    private int             _videoBitrate;      //!< 视频码率
    private int             _mediaType;         //!< 媒体类型

    @Override
    public void destroy() {

    }

    /**
     * 获取证书信息
     */
    @JSMethod(uiThread = false)
    public String getLicenceInfo() {
        // Declared with uiThread = false, so it runs off the UI thread and the licence string is
        // returned straight to the JS caller instead of going through a callback.
        return TXUGCBase.getInstance().getLicenceInfo(mWXSDKInstance.getContext());
    }


    /**
     * 设置证书信息
     *
     * param.licenceURL  证书地址
     * param.key         证书密钥
     */
    @JSMethod(uiThread = true)
    public void setLicence(JSONObject param) {
        // A missing key yields null from fastjson's getString, and that null is passed on
        // unchanged to setLicence.
        String url = param.getString("licenceURL");
        String key = param.getString("key");
        TXUGCBase.getInstance().setLicence(mWXSDKInstance.getContext(), url, key);
    }


    /**
     * 录像
     *
     * touchFocus    是否开启点击聚焦
     * musicAddress  背景音乐地址
     * min 录制最小时长 单位秒 默认5
     * max 录制最大时长 单位秒 默认60
     * showMusicOption 是否显示音乐选项  默认值 YES
     * showRatio       是否显示比例选项  默认值 YES
     * showBeauty      是否显示美颜美白选项  默认值 YES
     * showAudioEffect      是否显示音效选项  默认值 YES
     * showSpeed      是否显示变速选项  默认值 YES
     * showDelete      是否显示删除按钮   默认值 YES
     * saveAlert        是否弹提示框 默认值 YES
     * isEnterprise     YES 企业定制版本  默认值 NO
     * ratio 录制比例 9:16 3:4 1:1 16:9 4:3
     * edit 是否需要跳转编辑页面
     * quality 推荐录制码率 standard   medium  high
     * custom {resolution ,bps ,fps , gop } 自定义录制码率
     */
    @JSMethod(uiThread = true)
    public void record(JSONObject param, JSCallback callback) {
        //保存回调，向js通讯
        SingletonCallBack.getInstance().setCallBack(callback);

        //参数相关
        boolean touchFocus = true;
        // Each option below starts at its default and is replaced only when its key is present in
        // param; absent keys keep the default.
        if(param.containsKey("touchFocus"))
            touchFocus = param.getBoolean("touchFocus");

        //背景音乐相关
        String musicAddress = "";
        if(param.containsKey("musicAddress"))
            musicAddress = param.getString("musicAddress");
        // Music address and the show switches are not sent in the Intent but stored in
        // SingletonCallBack, so the empty-string default here also replaces any address left from
        // an earlier call.
        SingletonCallBack.getInstance().musicAddress = musicAddress;

        // 是否显示音乐选项 默认开启
        boolean showMusicOption = true;
        if(param.containsKey("showMusicOption"))
            showMusicOption = param.getBooleanValue("showMusicOption");
        SingletonCallBack.getInstance().showMusicOption = showMusicOption;

        // 是否显示视频比例 默认开启
        boolean showRatio = true;
        if(param.containsKey("showRatio"))
            showRatio = param.getBooleanValue("showRatio");
        SingletonCallBack.getInstance().showRatio = showRatio;

        // 是否显示美颜 默认开启
        boolean showBeauty = true;
        if(param.containsKey("showBeauty"))
            showBeauty = param.getBooleanValue("showBeauty");
        SingletonCallBack.getInstance().showBeauty = showBeauty;

        // 是否显示音效 默认开启
        boolean showAudioEffect = true;
        if(param.containsKey("showAudioEffect"))
            showAudioEffect = param.getBooleanValue("showAudioEffect");
        SingletonCallBack.getInstance().showAudioEffect = showAudioEffect;

        // 是否显示变速 默认开启
        boolean showSpeed = true;
        if(param.containsKey("showSpeed"))
            showSpeed = param.getBooleanValue("showSpeed");
        SingletonCallBack.getInstance().showSpeed = showSpeed;

        // 是否显示删除 默认开启
        boolean showDelete = true;
        if(param.containsKey("showDelete"))
            showDelete = param.getBooleanValue("showDelete");
        SingletonCallBack.getInstance().showDelete = showDelete;

        // 是否显示弹窗 默认开启
        boolean saveAlert = true;
        if(param.containsKey("saveAlert"))
            saveAlert = param.getBooleanValue("saveAlert");
        SingletonCallBack.getInstance().saveAlert = saveAlert;

        // 是否是企事业版 默认关闭
        boolean isEnterprise = false;
        if(param.containsKey("isEnterprise"))
            isEnterprise = param.getBooleanValue("isEnterprise");
        SingletonCallBack.getInstance().isEnterprise = isEnterprise;

        // 录制完成后是否跳转编辑界面
        boolean edit = true;
        // Defaults to true here, unlike edit(), whose own edit flag defaults to false.
        if(param.containsKey("edit"))
            edit = param.getBoolean("edit");

        //推荐码率
        String quality = "";
        // An empty or unrecognised quality leaves videoQuality at -1 below, which selects the
        // custom resolution, bitrate, fps and gop path.
        if(param.containsKey("quality"))
            quality = param.getString("quality");

        //视频比例
        int _ratio = 1;
        // Maps the JS ratio name to the integer sent as record_config_aspect_ratio: 9_16 gives 0,
        // 3_4 gives 1, 1_1 gives 2, 16_9 gives 3, 4_3 gives 4; an unknown name, like a missing
        // key, keeps 1, the same as 3_4.
        if(param.containsKey("ratio"))
        {
            String ratio = param.getString("ratio");
            if(ratio.equals("VIDEO_ASPECT_RATIO_3_4"))
                _ratio = 1;
            else if(ratio.equals("VIDEO_ASPECT_RATIO_9_16"))
                _ratio = 0;
            else if(ratio.equals("VIDEO_ASPECT_RATIO_1_1"))
                _ratio = 2;
            else if(ratio.equals("VIDEO_ASPECT_RATIO_16_9"))
                _ratio = 3;
            else if(ratio.equals("VIDEO_ASPECT_RATIO_4_3"))
                _ratio = 4;
        }

        //最小录制时长
        int recordMinDuration = 5;
        // Durations arrive in seconds and are converted to milliseconds only when put in the
        // Intent, so the defaults 5 and 60 become 5000 and 60000.
        if(param.containsKey("min"))
            recordMinDuration = param.getIntValue("min");

        //最大录制时长
        int recordMaxDuration = 60;
        if(param.containsKey("max"))
            recordMaxDuration = param.getIntValue("max");

        //录制分辨率 码率 帧率 关键帧间隔
        int videoQuality = -1;
        // These resolution, bitrate, fps and gop defaults are sent only when no recognised quality
        // preset was given.
        int videoResolution = 1;
        int videoBitrate = 6500;
        int videoFps = 30;
        int videoGop = 3;

        // -1 remains the marker for no preset; the preset numbers are standard 0, medium 2 and
        // high 3.
        if(quality.equals("standard"))
            videoQuality = 0;
        else if(quality.equals("medium"))
            videoQuality = 2;
        else if(quality.equals("high"))
            videoQuality = 3;

        // custom may supply any subset of resolution, bps, fps and gop, and missing ones keep the
        // defaults above; these values are read even when a preset is chosen, but they are then
        // not sent.
        if(param.containsKey("custom"))
        {
            JSONObject custom = param.getJSONObject("custom");
            if(custom.containsKey("resolution"))
                videoResolution =  custom.getIntValue("resolution");
            if(custom.containsKey("bps"))
                videoBitrate =  custom.getIntValue("bps");
            if(custom.containsKey("fps"))
                videoFps =  custom.getIntValue("fps");
            if(custom.containsKey("gop"))
                videoGop =  custom.getIntValue("gop");
        }

        /// 设置视频录制的配置
        Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoRecordActivity.class);
        // Seconds times 1000 in int arithmetic, for example max 90 becomes 90000 ms.
        intent.putExtra("record_config_min_duration", recordMinDuration * 1000);
        intent.putExtra("record_config_max_duration", recordMaxDuration * 1000);
        intent.putExtra("record_config_aspect_ratio", _ratio);
        intent.putExtra("record_config_go_editer", edit);

        // A preset and the custom settings are exclusive in the Intent: with quality high only
        // record_config_recommend_quality = 3 is sent, and all four custom extras are left out.
        if(videoQuality != -1)
            intent.putExtra("record_config_recommend_quality", videoQuality);
        else
        {
            intent.putExtra("record_config_resolution", videoResolution);
            intent.putExtra("record_config_bite_rate", videoBitrate);
            intent.putExtra("record_config_fps", videoFps);
            intent.putExtra("record_config_gop", videoGop);
        }

        // Home orientation is always 1, while touch focus is passed as read from param, default
        // true.
        intent.putExtra("record_config_home_orientation", 1);
        intent.putExtra("record_config_touch_focus", touchFocus);
        // The method returns right after launching the recorder; nothing is sent to the callback
        // from here.
        mWXSDKInstance.getContext().startActivity(intent);
    }


    /**
     * 编辑
     *
     * musicAddress  背景音乐地址
     * pickerMinDuration 选择编辑视频最小时长 默认-1 不限制
     * pickerMaxDuration 选择编辑视频最大时长 默认-1 不限制
     * showMusicOption 是否显示音乐选项  默认值 YES
     * saveAlert 是否弹提示框 默认值 YES
     * filePath 需要编辑的文件路径   不传则进入选择页面
     * edit 是否需要跳转编辑页面
     */
    @JSMethod(uiThread = true)
    public void edit(JSONObject param, JSCallback callback) {
        //保存回调，向js通讯
        SingletonCallBack.getInstance().setCallBack(callback);

        // Besides the music settings, edit also stores picker and duration limits in
        // SingletonCallBack, while the compression settings go into this module's fields.
        String musicAddress = "";
        if (param.containsKey("musicAddress"))
            musicAddress = param.getString("musicAddress");
        SingletonCallBack.getInstance().musicAddress = musicAddress;

        // 是否显示音乐选项 默认开启
        boolean showMusicOption = true;
        if (param.containsKey("showMusicOption"))
            showMusicOption = param.getBooleanValue("showMusicOption");
        SingletonCallBack.getInstance().showMusicOption = showMusicOption;

        // Read from the key maxDuration and only stored in SingletonCallBack, not sent in any
        // Intent here; 100000000 is used when the key is absent.
        int recordMaxDuration = 100000000;
        if (param.containsKey("maxDuration"))
            recordMaxDuration = param.getIntValue("maxDuration");
        SingletonCallBack.getInstance().maxDuration = recordMaxDuration;

        // Both picker bounds are stored as given, so a negative value sent from JS is kept just
        // like the -1 default.
        int pickerMinDuration = -1;
        if (param.containsKey("pickerMinDuration"))
            pickerMinDuration = param.getIntValue("pickerMinDuration");
        SingletonCallBack.getInstance().pickerMinDuration = pickerMinDuration;

        int pickerMaxDuration = -1;
        if (param.containsKey("pickerMaxDuration"))
            pickerMaxDuration = param.getIntValue("pickerMaxDuration");
        SingletonCallBack.getInstance().pickerMaxDuration = pickerMaxDuration;

        // 是否显示弹窗 默认开启
        boolean saveAlert = true;
        if (param.containsKey("saveAlert"))
            saveAlert = param.getBooleanValue("saveAlert");
        SingletonCallBack.getInstance().saveAlert = saveAlert;

        //需要编辑的文件路径
        String filePathAddress = "";
        // An empty path, whether the key is absent or sent as an empty string, selects the chooser
        // branch below instead of opening a file.
        if (param.containsKey("filePath"))
            filePathAddress = param.getString("filePath");

        // 是否进入编辑界面
        boolean edit = false;
        if(param.containsKey("edit"))
            edit = param.getBooleanValue("edit");

        // 视频码率 默认0，只接受正值
        _videoBitrate = 0;
        if(param.containsKey("videoBitrate"))
        {
            int bitRate = param.getIntValue("videoBitrate");
            if(bitRate > 0)
                _videoBitrate = bitRate;
        }

        //压缩分辨率
        _compressResolution = 3;
        // Any integer is accepted for compressResolution with no range check; the default is 3.
        if(param.containsKey("compressResolution"))
            _compressResolution =  param.getIntValue("compressResolution");

        // When no file is given, mediaType picks the chooser: 1 (the default) opens the picker and
        // 0 the join chooser. Any other value returns without launching anything, after the
        // callback and options were already stored.
        _mediaType = 1;
        if(param.containsKey("mediaType"))
            _mediaType =  param.getIntValue("mediaType");

        if(filePathAddress.equals("")){
            if(_mediaType == 1){
                // The compression settings and the edit flag travel with the picker, so they apply
                // to the video chosen there.
                Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoPickerActivity.class);
                intent.putExtra("resolution", _compressResolution);
                intent.putExtra("record_config_bite_rate", _videoBitrate);
                intent.putExtra("record_config_edit", edit);// 是否需要进入编辑页面
                mWXSDKInstance.getContext().startActivity(intent);
            } else if(_mediaType == 0) {
                Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoJoinChooseActivity.class);
                // The join chooser gets only TYPE = 3; resolution, bitrate and the edit flag are
                // not passed on this path.
                intent.putExtra("TYPE", 3);
                mWXSDKInstance.getContext().startActivity(intent);
            } else {
                // 其他类型不处理
                return;
            }
        } else {
            // With a path, edit true opens the editor directly without checking that the file
            // exists, while edit false opens the cutter only if the file exists.
            if(edit) {
                //编辑
                Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoEditerActivity.class);
                intent.putExtra("key_video_editer_path", filePathAddress);
                intent.putExtra("resolution", _compressResolution);
                intent.putExtra("record_config_bite_rate", _videoBitrate);
                mWXSDKInstance.getContext().startActivity(intent);
            } else {
                //剪切
                if (!new File(filePathAddress).exists()) {//文件不存在则不处理
                    // A missing file returns silently, so the stored callback receives nothing
                    // from this call.
                    return;
                } // 剪切
                Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoCutActivity.class);
                intent.putExtra("key_video_editer_path", filePathAddress);
                intent.putExtra("resolution", _compressResolution);
                intent.putExtra("record_config_bite_rate", _videoBitrate);
                mWXSDKInstance.getContext().startActivity(intent);
            }
        }
    }

    /**
     * Stores the callback and opens the join chooser with no extras, whereas edit's mediaType 0
     * path adds TYPE = 3.
     */
    @JSMethod(uiThread = true)
    public void join(JSONObject param, JSCallback callback) {
        //保存回调，向js通讯
        SingletonCallBack.getInstance().setCallBack(callback);

        Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoJoinChooseActivity.class);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**
     * 上传
     *
     * consoleLog    是否直接上传（否则进入发布界面）
     * fileName      文件名称
     * userid          用户id
     * signature     用户签名
     * coverPath      封面地址
     * videoPath     视频地址
     */
    @JSMethod(uiThread = true)
    public void upload(JSONObject param, JSCallback callback) {
        //保存回调，向js通讯
        SingletonCallBack.getInstance().setCallBack(callback);

        //是否直接上传
        boolean consoleLog = false;
        // consoleLog true uploads directly from this method; false, the default, hands every value
        // to the publish screen instead.
        if(param.containsKey("consoleLog"))
            consoleLog = param.getBooleanValue("consoleLog");

        //获取视频名称
        String fileName = "";
        if(param.containsKey("fileName"))
            fileName = param.getString("fileName");

        // userId defaults to customId when absent and is used either as the TXUGCPublish user id
        // or as the CUSTOM_KEY extra.
        String userId = "customId";
        if(param.containsKey("userid"))
            userId = param.getString("userid");

        String signature = "";
        if(param.containsKey("signature"))
            signature = param.getString("signature");

        //封面图片地址
        String coverPath = "";
        if(param.containsKey("coverPath"))
            coverPath = param.getString("coverPath");

        //视频地址
        String videoPath = "";
        if(param.containsKey("videoPath"))
            videoPath = param.getString("videoPath");

        //直接上传
        if(consoleLog)
        {
            // Each direct upload creates a new publisher that replaces the previous one in
            // mTXugcPublish, so canclePublish reaches only the newest upload.
            mTXugcPublish = new TXUGCPublish(mWXSDKInstance.getContext(), userId);

            //发起视频上传任务
            mTXugcPublish.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {
                // Progress events use the stored callback with invokeAndKeepAlive so it can fire
                // many times, each carrying type onPublishProgress and the byte counts.
                @Override
                public void onPublishProgress(long uploadBytes, long totalBytes) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("type", "onPublishProgress");
                        result.put("uploadBytes",  uploadBytes);
                        result.put("totalBytes",  totalBytes);
                        //回执Weex实例
                        SingletonCallBack.getInstance().getCallBack().invokeAndKeepAlive(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
                    // There are three result shapes. retCode 0 sends type, playUrl, code, videoId,
                    // msg and coverUrl. A descMsg naming UnknownHostException or ConnectException
                    // sends only msg. Any other failure sends code and msg. Only the success shape
                    // carries a type key.
                    if (result.retCode == 0)
                    {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("type", "onPublishComplete");
                            obj.put("playUrl", result.videoURL );
                            obj.put("code", result.retCode );
                            obj.put("videoId", result.videoId );
                            obj.put("msg", result.descMsg);
                            obj.put("coverUrl", result.coverURL);
                            //回执Weex实例
                            SingletonCallBack.getInstance().getCallBack().invokeAndKeepAlive(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    else if(result.descMsg.contains("java.net.UnknownHostException") || (result.descMsg.contains("java.net.ConnectException")))
                    {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("msg", result.descMsg);
                            //回执Weex实例
                            SingletonCallBack.getInstance().getCallBack().invokeAndKeepAlive(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("code", result.retCode );
                            obj.put("msg", result.descMsg );
                            //回执Weex实例
                            SingletonCallBack.getInstance().getCallBack().invokeAndKeepAlive(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            TXUGCPublishTypeDef.TXPublishParam publishParam = new TXUGCPublishTypeDef.TXPublishParam();

            publishParam.signature     = signature;
            publishParam.videoPath   = videoPath;
            publishParam.coverPath   = coverPath;
            // TextUtils.isEmpty treats null and an empty string alike, so either one falls back to
            // the fixed default name.
            publishParam.fileName     = TextUtils.isEmpty(fileName) ? "测试" : fileName;

            // Starts the upload; results arrive later only through the listener attached above
            // before this call.
            mTXugcPublish.publishVideo(publishParam);
        }
        else
        {
            //跳转上传界面
            Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoPublishActivity.class);
            // The publish screen gets the raw fileName, without the default name applied on the
            // direct path.
            intent.putExtra("coverpath", coverPath);
            intent.putExtra("key_video_editer_path", videoPath);
            intent.putExtra("video_upload_file_name", fileName);
            intent.putExtra("CUSTOM_KEY", userId);
            intent.putExtra("SIGNATURE", signature);
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }

    @JSMethod(uiThread = true)
    public void canclePublish() {
        // Null until a direct upload has run, so cancelling before then does nothing.
        if (mTXugcPublish != null)
            mTXugcPublish.canclePublish();
    }
}

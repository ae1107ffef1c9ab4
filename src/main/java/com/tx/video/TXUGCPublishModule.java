/*
 * Weex module that lets script upload either a video with a cover or a bare media file through
 * TXUGCPublish, and receive progress and completion events. initWithUserId must run first, because
 * it creates the publish instance that every other method dereferences. Each set…Listener call
 * stores the script callback in a field. It also registers an SDK listener that turns each event
 * into a JSON object tagged with a "type" string and forwards it while that field is non-null. The
 * remove…Listener calls only clear the field, so later events are built and then dropped rather
 * than unregistered. Missing keys in the parameter objects fall back to empty strings.
 */
package com.tx.video;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.demo.videouploader.videoupload.TXUGCPublish;
import com.tencent.liteav.demo.videouploader.videoupload.TXUGCPublishTypeDef;

public class TXUGCPublishModule
        extends WXSDKEngine.DestroyableModule {

    /**
     * Null until initWithUserId runs; each later call replaces it with a new instance.
     */
    private TXUGCPublish publish;
    private JSCallback mediaCallback;
    private JSCallback videoCallback;

    @JSMethod(uiThread = true)
    public void initWithUserId(JSONObject param){
        // An absent userId key leaves the empty string.
        String userId = "";
        if (param.containsKey("userId")) {
            userId = param.getString("userId");
        }

        publish = new TXUGCPublish(mWXSDKInstance.getContext(),userId);
    }

    @Override
    public void destroy() {

    }

    @JSMethod(uiThread = true)
    public void setVideoPublishListener(JSCallback callback){
        videoCallback = callback;
        // Each event object reaches script through invokeAndKeepAlive, so the same callback can
        // fire repeatedly. For example, 512 of 2048 bytes sent yields
        // {"uploadBytes":512,"totalBytes":2048,"type":"onVideoPublishProgress"}.
        publish.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {
            @Override
            public void onPublishProgress(long uploadBytes, long totalBytes) {
                JSONObject object = new JSONObject();
                object.put("uploadBytes",uploadBytes);
                object.put("totalBytes",totalBytes);
                object.put("type","onVideoPublishProgress");
                if ( videoCallback != null){
                    videoCallback.invokeAndKeepAlive(object);
                }
            }

            @Override
            public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
                // retCode and type are always sent, while each of the four result strings is added
                // only when non-null, so script must test for absent keys.
                JSONObject object = new JSONObject();
                object.put("retCode",result.retCode);
                if ( result.descMsg != null){
                    object.put("descMsg",result.descMsg);
                }
                if ( result.videoURL != null){
                    object.put("videoURL",result.videoURL);
                }
                if ( result.videoId != null){
                    object.put("videoId",result.videoId);
                }
                if ( result.coverURL != null){
                    object.put("coverURL",result.coverURL);
                }
                object.put("type","onVideoPublishComplete");
                if ( videoCallback != null){
                    videoCallback.invokeAndKeepAlive(object);
                }
            }
        });

    }

    @JSMethod(uiThread = true)
    public void removeVideoPublishListener(){
        videoCallback = null;
    }

    @JSMethod(uiThread = true)
    public void setMediaPublishListener(JSCallback callback){
        mediaCallback = callback;
        // Registered on the same publish object as the video listener. Both handlers read the
        // callback fields at event time, so clearing a field silences events without touching the
        // SDK.
        publish.setListener(new TXUGCPublishTypeDef.ITXMediaPublishListener() {
            @Override
            public void onMediaPublishProgress(long uploadBytes, long totalBytes) {
                JSONObject object = new JSONObject();
                object.put("uploadBytes",uploadBytes);
                object.put("totalBytes",totalBytes);
                object.put("type","onMediaPublishProgress");
                if ( mediaCallback != null){
                    mediaCallback.invokeAndKeepAlive(object);
                }
            }

            @Override
            public void onMediaPublishComplete(TXUGCPublishTypeDef.TXMediaPublishResult result) {
                // Same shape as the video completion object, with mediaURL and mediaId in place of
                // the video fields.
                JSONObject object = new JSONObject();
                object.put("retCode",result.retCode);
                if(result.descMsg != null){
                    object.put("descMsg",result.descMsg);
                }
                if(result.mediaURL != null){
                    object.put("mediaURL",result.mediaURL);
                }
                if(result.mediaId != null){
                    object.put("mediaId",result.mediaId);
                }
                object.put("type","onMediaPublishComplete");
                if (mediaCallback != null){
                    mediaCallback.invokeAndKeepAlive(object);
                }
            }
        });

    }

    @JSMethod(uiThread = true)
    public void removeMediaPublishListener(){
        mediaCallback = null;
    }

    @JSMethod(uiThread = true)
    public void publishVideo(JSONObject param){
        // Each of the four keys defaults to the empty string when absent, and the values are
        // copied into a fresh TXPublishParam on every call.
        String signature = "";
        if (param.containsKey("signature")) {
            signature = param.getString("signature");
        }

        String coverPath = "";
        if (param.containsKey("coverPath")) {
            coverPath = param.getString("coverPath");
        }

        String fileName = "";
        if (param.containsKey("fileName")) {
            fileName = param.getString("fileName");
        }

        String videoPath = "";
        if (param.containsKey("videoPath")) {
            videoPath = param.getString("videoPath");
        }

        TXUGCPublishTypeDef.TXPublishParam publishParam = new TXUGCPublishTypeDef.TXPublishParam();
        publishParam.signature = signature;
        publishParam.coverPath = coverPath;
        publishParam.fileName = fileName;
        publishParam.videoPath = videoPath;
        publish.publishVideo(publishParam);
    }

    @JSMethod(uiThread = true)
    public void canclePublish(){
        // Requires initWithUserId to have run, like every other call that touches publish.
        publish.canclePublish();
    }

    @JSMethod(uiThread = true)
    public void publishMedia(JSONObject param){
        // Only signature, mediaPath and fileName are read here; no cover path is read or set for
        // media uploads.
        String signature = "";
        if (param.containsKey("signature")) {
            signature = param.getString("signature");
        }

        String mediaPath = "";
        if (param.containsKey("mediaPath")) {
            mediaPath = param.getString("mediaPath");
        }

        String fileName = "";
        if (param.containsKey("fileName")) {
            fileName = param.getString("fileName");
        }

        TXUGCPublishTypeDef.TXMediaPublishParam publishParam = new TXUGCPublishTypeDef.TXMediaPublishParam();
        publishParam.signature = signature;
        publishParam.fileName = fileName;
        publishParam.mediaPath = mediaPath;
        publish.publishMedia(publishParam);
    }

}

/*
 * Wraps one TXUGCPublish as a stateful publisher for Weex JS. initWithUserId creates it, the set
 * listener calls attach SDK listeners that forward media or video upload events, and publishMedia
 * or publishVideo start uploads. Events go to the callbacks kept in mediaCallback and
 * videoCallback through invokeAndKeepAlive, so each can fire repeatedly. The remove calls only
 * clear those fields, after which events are dropped. Each method optionally acknowledges with a
 * JSON object whose type names the method. initWithUserId must run first, since every method
 * except the two remove calls uses publish without a null check.
 */
package com.tx.video;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.demo.videouploader.videoupload.TXUGCPublish;
import com.tencent.liteav.demo.videouploader.videoupload.TXUGCPublishTypeDef;

public class UGCPublishModule extends WXSDKEngine.DestroyableModule {

    /**
     * Replaced on each initWithUserId; listeners attached to an earlier instance are not moved to
     * the new one, so they must be set again after re-init.
     */
    private TXUGCPublish    publish;
    /**
     * Event targets are held apart from the SDK listeners, so clearing them silences events
     * without touching the publisher.
     */
    private JSCallback      mediaCallback;
    private JSCallback      videoCallback;

    @Override
    public void destroy() {
    }

    @JSMethod(uiThread = true)
    public void initWithUserId(JSONObject params, JSCallback callback){
        // A missing userId passes an empty string to the publisher.
        String userId = "";
        if(params.containsKey("userId"))
            userId = params.getString("userId");

        publish = new TXUGCPublish(mWXSDKInstance.getContext(), userId);

        // The acknowledgement callback is optional and, when present, only confirms the call
        // without carrying any result.
        if( callback != null ) {
            JSONObject data = new JSONObject();
            data.put("type", "initWithUserId");
            callback.invokeAndKeepAlive(data);
        }
    }

    @JSMethod(uiThread = true)
    public void setMediaPublishListener(JSCallback mediaCallback , JSCallback callback){
        this.mediaCallback = mediaCallback;
        // The listener is attached to the current publish instance, which exists only after
        // initWithUserId.
        publish.setListener(new TXUGCPublishTypeDef.ITXMediaPublishListener() {
            @Override
            public void onMediaPublishComplete(TXUGCPublishTypeDef.TXMediaPublishResult result) {
                JSONObject data = new JSONObject();
                data.put("retCode", result.retCode );
                // Null result fields are left out of the payload, so JS sees absent keys rather
                // than nulls; retCode and type are always sent.
                if( result.descMsg != null )
                    data.put("descMsg", result.descMsg);
                if( result.mediaURL != null )
                    data.put("mediaURL", result.mediaURL);
                if( result.mediaId != null )
                    data.put("mediaId", result.mediaId);
                data.put("type", "onMediaPublishComplete");
                // The field is read when the event fires, so a later set or remove call changes
                // where pending events go.
                if(UGCPublishModule.this.mediaCallback != null)
                    UGCPublishModule.this.mediaCallback.invokeAndKeepAlive(data);
            }

            @Override
            public void onMediaPublishProgress(long uploadBytes, long totalBytes) {
                JSONObject data = new JSONObject();
                data.put("uploadBytes", uploadBytes);
                data.put("totalBytes", totalBytes);
                data.put("type", "onMediaPublishProgress");
                if(UGCPublishModule.this.mediaCallback != null)
                    UGCPublishModule.this.mediaCallback.invokeAndKeepAlive(data);
            }
        });

        if( callback != null ) {
            JSONObject data = new JSONObject();
            data.put("type", "setMediaPublishListener");
            callback.invokeAndKeepAlive(data);
        }
    }

    @JSMethod(uiThread = true)
    public void setVideoPublishListener(JSCallback videoCallback , JSCallback callback){
        this.videoCallback = videoCallback;
        // Video events are reported under their own type names, onVideoPublishComplete and
        // onVideoPublishProgress, which JS uses to tell them apart from media events.
        publish.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {
            @Override
            public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
                JSONObject data = new JSONObject();
                data.put("retCode", result.retCode );
                if( result.descMsg != null )
                    data.put("descMsg", result.descMsg);
                if( result.videoURL != null )
                    data.put("videoURL", result.videoURL);
                if( result.videoId != null )
                    data.put("videoId", result.videoId);
                if( result.coverURL != null )
                    data.put("coverURL", result.coverURL);
                data.put("type", "onVideoPublishComplete");
                if(UGCPublishModule.this.videoCallback != null)
                    UGCPublishModule.this.videoCallback.invokeAndKeepAlive(data);
            }
            @Override
            public void onPublishProgress(long uploadBytes, long totalBytes) {
                JSONObject data = new JSONObject();
                data.put("uploadBytes", uploadBytes);
                data.put("totalBytes", totalBytes);
                data.put("type", "onVideoPublishProgress");
                if(UGCPublishModule.this.videoCallback != null)
                    UGCPublishModule.this.videoCallback.invokeAndKeepAlive(data);
            }
        });

        if( callback != null ) {
            JSONObject data = new JSONObject();
            data.put("type", "setVideoPublishListener");
            callback.invokeAndKeepAlive(data);
        }
    }

    @JSMethod(uiThread = true)
    public void publishMedia(JSONObject params, JSCallback callback){

        // Missing keys become empty strings rather than null in the publish parameters.
        String signature = "";
        if(params.containsKey("signature"))
            signature = params.getString("signature");

        String mediaPath = "";
        if(params.containsKey("mediaPath"))
            mediaPath = params.getString("mediaPath");

        String fileName = "";
        if(params.containsKey("fileName"))
            fileName = params.getString("fileName");

        TXUGCPublishTypeDef.TXMediaPublishParam param = new TXUGCPublishTypeDef.TXMediaPublishParam();
        param.signature = signature;
        param.fileName = fileName;
        param.mediaPath = mediaPath;

        // The acknowledgement follows right after the upload starts; completion and progress
        // arrive only through the media listener's callback.
        publish.publishMedia(param);

        if( callback != null ) {
            JSONObject data = new JSONObject();
            data.put("type", "publishMedia");
            callback.invokeAndKeepAlive(data);
        }
    }

    @JSMethod(uiThread = true)
    public void publishVideo(JSONObject params, JSCallback callback){
        String signature = "";
        if(params.containsKey("signature"))
            signature = params.getString("signature");

        String coverPath = "";
        if(params.containsKey("coverPath"))
            coverPath = params.getString("coverPath");

        String fileName = "";
        if(params.containsKey("fileName"))
            fileName = params.getString("fileName");

        String videoPath = "";
        if(params.containsKey("videoPath"))
            videoPath = params.getString("videoPath");

        TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
        param.signature = signature;
        param.coverPath = coverPath;
        param.fileName = fileName;
        param.videoPath = videoPath;

        // Same flow as publishMedia plus a cover path; results come through the video listener's
        // callback.
        publish.publishVideo(param);

        if( callback != null ) {
            JSONObject data = new JSONObject();
            data.put("type", "publishVideo");
            callback.invokeAndKeepAlive(data);
        }
    }

    @JSMethod(uiThread = true)
    public void removeMediaPublishListener(JSONObject params, JSCallback callback){
        // Only drops the JS callback; the SDK listener stays attached, and its events are then
        // discarded by the null check.
        this.mediaCallback = null;
        if( callback != null ) {
            JSONObject data = new JSONObject();
            data.put("type", "removeMediaPublishListener");
            callback.invokeAndKeepAlive(data);
        }
    }

    @JSMethod(uiThread = true)
    public void removeVideoPublishListener(JSONObject params, JSCallback callback){
        this.videoCallback = null;
        if( callback != null ) {
            JSONObject data = new JSONObject();
            data.put("type", "removeVideoPublishListener");
            callback.invokeAndKeepAlive(data);
        }
    }

    @JSMethod(uiThread = true)
    public void canclePublish(JSONObject params, JSCallback callback){
        // Cancels on the current publisher, which is the one created by the latest initWithUserId.
        publish.canclePublish();
        if( callback != null ) {
            JSONObject data = new JSONObject();
            data.put("type", "canclePublish");
            callback.invokeAndKeepAlive(data);
        }
    }
}

/*
 * Runs at application start to initialize UGCKit and register the Weex modules and the
 * TX-RecordView component under the names JS uses.
 */
package com.tx.video;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.tencent.qcloud.ugckit.UGCKit;

import io.dcloud.weex.AppHookProxy;

/**********************************************************************************************
*  @file    : TXVideo_AppProxy.java
*  @note    : 腾讯视频 App代理
************************************************************************************************/
public class TXVideo_AppProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {
        UGCKit.init(application.getApplicationContext());

        // All registrations share one try, so a WXException from one is printed and the
        // registrations after it are skipped, without stopping app startup.
        try {
            //register modules
            WXSDKEngine.registerModule("TX-UGCRecord"    , TXUGCRecordModule.class);
            WXSDKEngine.registerModule("TX-UGCPublish"   , TXUGCPublishModule.class);
            WXSDKEngine.registerModule("TXUGCRecord"    , UGCRecordModule.class);
            WXSDKEngine.registerModule("TXUGCPublish"   , UGCPublishModule.class);
            //register components
            WXSDKEngine.registerComponent("TX-RecordView", TXRecordView.class);

        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}

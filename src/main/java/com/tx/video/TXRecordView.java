/*
 * Hosts a TXCloudVideoView as a Weex component and starts a front-camera simple preview in it when
 * script calls startPreview. If camera permission is already held, the preview starts at once.
 * Otherwise a permission request goes out, and onRequestPermissionsResult starts the same preview
 * when it is granted. Both paths build an identical config, so a change to quality, camera or
 * durations must be made in both. destroy stops the preview through the TXUGCRecord instance
 * obtained from the same component context.
 */
package com.tx.video;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

public class TXRecordView extends WXComponent<TXCloudVideoView> {

    /**
     * Request code that ties the camera permission request in startPreview to the check in
     * onRequestPermissionsResult, so both must use this same value.
     */
    private final static int RESULT_CODE_STARTCAMERA = 1;


    public TXRecordView(WXSDKInstance instance, WXVContainer parent, int type,
                        BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public TXRecordView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }


    @Override
    public TXCloudVideoView initComponentHostView(Context context) {
        // The view created here is what getHostView later returns as the preview target.
        return new TXCloudVideoView(context);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read, which matches the single CAMERA permission
        // requested. An empty result array, as on a cancelled request, starts nothing.
        if (requestCode == RESULT_CODE_STARTCAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            TXRecordCommon.TXUGCSimpleConfig mTXUGCSimpleConfig = new TXRecordCommon.TXUGCSimpleConfig();
            // 指定视频的分辨率
            mTXUGCSimpleConfig.videoQuality = TXRecordCommon.VIDEO_QUALITY_HIGH;
            // 指定摄像头是否前置
            mTXUGCSimpleConfig.isFront = true;
            // 指定拍摄的最短时长
            mTXUGCSimpleConfig.minDuration = 5000; // 最短 5 秒
            // 指定拍摄的最长时长
            mTXUGCSimpleConfig.maxDuration = 60000; // 最长 60 秒
            // 显示触焦动画
            mTXUGCSimpleConfig.touchFocus = false;
            TXUGCRecord.getInstance(getContext()).startCameraSimplePreview(mTXUGCSimpleConfig, getHostView());
        }
    }


    @JSMethod
    public void startPreview(){


        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            TXRecordCommon.TXUGCSimpleConfig mTXUGCSimpleConfig = new TXRecordCommon.TXUGCSimpleConfig();
            // 指定视频的分辨率
            mTXUGCSimpleConfig.videoQuality = TXRecordCommon.VIDEO_QUALITY_HIGH;
            // 指定摄像头是否前置
            mTXUGCSimpleConfig.isFront = true;
            // 指定拍摄的最短时长
            mTXUGCSimpleConfig.minDuration = 5000; // 最短 5 秒
            // 指定拍摄的最长时长
            mTXUGCSimpleConfig.maxDuration = 60000; // 最长 60 秒
            // 显示触焦动画
            mTXUGCSimpleConfig.touchFocus = false;

            // 启动相机预览
            TXUGCRecord.getInstance(getContext()).startCameraSimplePreview(mTXUGCSimpleConfig, getHostView());
        } else {
            //动态申请相机权限
            String[] permissions = {Manifest.permission.CAMERA};
            // The cast requires the component's context to be an Activity; any other context
            // throws ClassCastException here.
            ActivityCompat.requestPermissions((Activity) getContext(), permissions, RESULT_CODE_STARTCAMERA);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // 组件销毁时停止相机预览，释放相机和视图
        TXUGCRecord.getInstance(getContext()).stopCameraPreview();
    }

}

package com.tx.video;

import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.component.WXComponent;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Finds a page's TX-RecordView by its ref and hands on its TXCloudVideoView.
 */
public class RecordViewFinder {
    /**
     * Eager singleton with no state, so any caller shares it.
     */
    private static final RecordViewFinder INSTANCE = new RecordViewFinder();

    public static RecordViewFinder getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the host view of the page's component with this ref to callback, or null when there is no such
     * component or its view is not a TXCloudVideoView.
     */
    public void findView(WXSDKInstance instance, String ref, RecordViewCallback callback) {
        // An unknown ref gives a null component. That case and a host view of another type both
        // reach the callback as null.
        WXComponent<?> component = WXSDKManager.getInstance().getWXComponent(instance, ref);
        View view = component == null ? null : component.getHostView();
        callback.onView(view instanceof TXCloudVideoView ? (TXCloudVideoView) view : null);
    }
}

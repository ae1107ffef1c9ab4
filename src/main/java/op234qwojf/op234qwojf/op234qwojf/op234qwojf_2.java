package op234qwojf.op234qwojf.op234qwojf;

import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.component.WXComponent;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Finds a page's TX-RecordView by its ref and hands on its TXCloudVideoView.
 */
public class op234qwojf_2 {
    private static final op234qwojf_2 INSTANCE = new op234qwojf_2();

    public static op234qwojf_2 a() {
        return INSTANCE;
    }

    /**
     * Hands the host view of the page's component with this ref to callback, or null when there is no such
     * component or its view is not a TXCloudVideoView.
     */
    public void a(WXSDKInstance instance, String ref, a callback) {
        WXComponent<?> component = WXSDKManager.getInstance().getWXComponent(instance, ref);
        View view = component == null ? null : component.getHostView();
        callback.a(view instanceof TXCloudVideoView ? (TXCloudVideoView) view : null);
    }
}

package op234qwojf.op234qwojf.op234qwojf;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Gets the TXCloudVideoView looked up by op234qwojf_2, or null when the page has none for the ref.
 */
public interface a {
    void a(TXCloudVideoView view);
}

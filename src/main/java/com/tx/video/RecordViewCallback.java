package com.tx.video;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Gets the TXCloudVideoView looked up by RecordViewFinder, or null when the page has none for the ref.
 */
public interface RecordViewCallback {
    /**
     * findView calls this once per lookup, synchronously, with the view or null.
     */
    void onView(TXCloudVideoView view);
}

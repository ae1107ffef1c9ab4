// Stand-in for Tencent LiteAV's TXCloudVideoView: the view a camera preview is shown on.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    /**
     * Only a Context constructor here, unlike the SDK's view, which also has a (Context,
     * AttributeSet) constructor; LayoutInflater needs that one, so this stub can't be declared in
     * layout XML.
     */
    public TXCloudVideoView(Context context) {
        super(context);
    }
}

// Stand-in for UGCKit's video editor screen (TCVideoEditerActivity).
package com.tencent.liteav.demo.videoediter;

import android.app.Activity;

public class TCVideoEditerActivity extends Activity {
}

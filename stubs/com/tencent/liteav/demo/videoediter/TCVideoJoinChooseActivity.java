// Stand-in for UGCKit's join chooser screen (TCVideoJoinChooseActivity).
package com.tencent.liteav.demo.videoediter;

import android.app.Activity;

public class TCVideoJoinChooseActivity extends Activity {
}

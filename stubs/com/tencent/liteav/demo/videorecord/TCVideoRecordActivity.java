// Stand-in for UGCKit's record screen (TCVideoRecordActivity).
package com.tencent.liteav.demo.videorecord;

import android.app.Activity;

public class TCVideoRecordActivity extends Activity {
}

// Stand-in for UGCKit's video picker screen (TCVideoPickerActivity).
package com.tencent.liteav.demo.videoediter;

import android.app.Activity;

public class TCVideoPickerActivity extends Activity {
}

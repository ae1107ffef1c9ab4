// Stand-in for UGCKit's publish screen (TCVideoPublishActivity).
package com.tencent.liteav.demo.videouploader.videopublish;

import android.app.Activity;

public class TCVideoPublishActivity extends Activity {
}

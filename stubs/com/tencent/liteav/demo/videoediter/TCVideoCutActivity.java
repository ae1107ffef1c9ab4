// Stand-in for UGCKit's video cut screen (TCVideoCutActivity).
package com.tencent.liteav.demo.videoediter;

import android.app.Activity;

public class TCVideoCutActivity extends Activity {
}

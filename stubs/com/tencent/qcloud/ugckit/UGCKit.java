// Stand-in for Tencent's UGCKit (the short-video UI kit): the app hook calls init; its screens need nothing from it here.
package com.tencent.qcloud.ugckit;

import android.content.Context;

public class UGCKit {
    public static void init(Context context) {
    }
}

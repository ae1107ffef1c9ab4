// Stand-in for Tencent LiteAV UGC SDK's licence entry: its licence server can't be had here, so no licence is ever granted.
package com.tencent.ugc;

import android.content.Context;

public class TXUGCBase {
    private static final TXUGCBase INSTANCE = new TXUGCBase();

    private String licenceUrl;
    private String licenceKey;

    public static TXUGCBase getInstance() {
        return INSTANCE;
    }

    /** Keeps the licence's URL and key; the server behind the URL can't be reached, so nothing is granted. */
    public synchronized void setLicence(Context context, String url, String key) {
        licenceUrl = url;
        licenceKey = key;
    }

    public synchronized String getLicenceInfo(Context context) {
        if (licenceUrl == null || licenceKey == null) {
            return "no licence: no licence URL and key are set";
        }
        return "no licence: the licence from " + licenceUrl + " could not be verified";
    }
}

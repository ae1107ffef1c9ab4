// Stand-in for DCloud's app hook: the host calls onCreate of each plug-in's hooksClass at start.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}

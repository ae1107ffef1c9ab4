// Stand-in for DCloud uni-app's module base class: the host sets mUniSDKInstance and calls onActivityDestroy.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityDestroy() {
    }
}

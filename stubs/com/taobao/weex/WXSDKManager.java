// Stand-in for Weex's manager: finds a page's component by its ref, as Weex's render manager does.
package com.taobao.weex;

import com.taobao.weex.ui.component.WXComponent;

public class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    public WXComponent getWXComponent(WXSDKInstance instance, String ref) {
        return ref == null ? null : instance.components.get(ref);
    }
}

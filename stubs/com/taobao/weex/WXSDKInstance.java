// Stand-in for Weex's page instance: its Context, its id and its components by ref.
package com.taobao.weex;

import android.content.Context;

import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKInstance {
    private final Context context;
    final Map<String, WXComponent> components = new HashMap<>();

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addComponent(String ref, WXComponent component) {
        components.put(ref, component);
    }

    public Iterable<WXComponent> getComponents() {
        return components.values();
    }
}

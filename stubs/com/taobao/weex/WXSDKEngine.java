// Stand-in for Weex's engine: keeps the registered modules and components by name for the host.
package com.taobao.weex;

import com.taobao.weex.common.WXException;

import java.util.LinkedHashMap;
import java.util.Map;

public class WXSDKEngine {
    public static final Map<String, Class<?>> MODULES = new LinkedHashMap<>();
    public static final Map<String, Class<?>> COMPONENTS = new LinkedHashMap<>();

    public static boolean registerModule(String name, Class<? extends DestroyableModule> moduleClass) throws WXException {
        if (name == null || moduleClass == null) {
            throw new WXException("module name and class are required");
        }
        // This stub only records the class by name; Weex itself also registers the module with its
        // JS bridge.
        MODULES.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<?> componentClass) throws WXException {
        if (type == null || componentClass == null) {
            throw new WXException("component type and class are required");
        }
        COMPONENTS.put(type, componentClass);
        return true;
    }

    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}

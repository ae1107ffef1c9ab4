/*
 * Exposes two battery-optimization helpers from HFHelp to uni-app JavaScript. One reports whether
 * the host activity ignores battery optimization; the other asks to ignore it.
 */
package com.hf.step.module;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.hf.step.step.utils.HFHelp;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class HFHelpModule extends UniModule {
    /**
     * Each reply starts with a "callback" key naming the JS method, so the script can tell replies
     * apart.
     */
    static JSONObject execJSCall(String func) {
        JSONObject data = new JSONObject();
        data.put("callback", func);
        return data;
    }

    @UniJSMethod(uiThread = true)
    public void isIgnoredPower(UniJSCallback callback){
        // The host context is cast to Activity, so a non-Activity context throws here.
        int  result = HFHelp.isIgnoredPower((Activity) mUniSDKInstance.getContext());
        JSONObject data = execJSCall("isIgnoredPower");
        data.put("result", result);
        callback.invoke(data);
    }

    @UniJSMethod(uiThread = true)
    public void  ignoredPower(){
        HFHelp.ignoreBatteryOptimization((Activity) mUniSDKInstance.getContext());
    }

}

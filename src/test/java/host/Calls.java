/*
 * Implements both the uni-app and the Weex callback interfaces, so one object can be handed to
 * either kind of module; invoke and invokeAndKeepAlive record alike.
 */
package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

/** A page's JS callback: keeps (and, when named, prints) what it is invoked with. */
public class Calls implements UniJSCallback, JSCallback {
    public final List<JSONObject> got = new ArrayList<>();
    private final String name;

    public Calls() {
        this(null);
    }

    public Calls(String name) {
        this.name = name;
    }

    @Override
    public void invoke(Object data) {
        invokeAndKeepAlive(data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        // Payloads must convert to a JSON object: maps and beans do, while a string or list would
        // fail this cast.
        got.add((JSONObject) JSON.toJSON(data));
        if (name != null) {
            System.out.println("  " + name + " <- " + JSON.toJSONString(data));
        }
    }

    public JSONObject last() {
        // Null until the first payload arrives.
        return got.isEmpty() ? null : got.get(got.size() - 1);
    }
}

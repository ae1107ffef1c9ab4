/*
 * Stands in for the uni-app host around one Page activity. The constructor prepares the device
 * shadows, reads the plug-in descriptor from the app's assets to map module names to classes, and
 * runs each plug-in's hooks class. module() creates each module lazily and binds it to the uni or
 * Weex instance; call and callComponent then find the JS method by reflection, convert the
 * arguments and invoke it. idle is the point every public action ends on: it drains the main
 * looper and the counted AsyncTask work, then moves newly started activities into
 * startedActivities, which tests read. The device methods feed sensor, location and permission
 * events, and destroy ends the page's lifecycle.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.weex.AppHookProxy;

/** The host's part in Robolectric: app, page, plug-in descriptor, hooks, one uni-app and one Weex instance, the device. */
public class Host {
    /**
     * Static because AsyncTask's default executor is process-wide, so every Host in the JVM shares
     * one count.
     */
    private static final AtomicInteger BACKGROUND = new AtomicInteger();
    public final Application app;
    public final Page page;
    public final UniSDKInstance uni;
    public final WXSDKInstance weex;
    /**
     * Keeps descriptor order; a module name listed twice keeps the later class.
     */
    public final Map<String, Class<?>> descriptorModules = new LinkedHashMap<>();
    /**
     * One instance per module name for this Host; destroy visits only the modules actually created
     * here.
     */
    private final Map<String, Object> modules = new HashMap<>();
    /**
     * utilcode permission screens noted by idle, waiting for answerPermission to play them.
     */
    private final List<Intent> permissionScreens = new ArrayList<>();
    public final List<Intent> startedActivities = new ArrayList<>();

    public Host() {
        this(true);
    }

    /**
     * Passing false leaves the device without a step counter, for tests of that case.
     */
    public Host(boolean stepSensor) {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app); // as utilcode's provider does when the app starts
        // AsyncTask's background work is counted, so that idle() can wait for it to run out
        AsyncTask.setDefaultExecutor(task -> {
            // The count goes up before the task is handed off, so idle never reads zero while a
            // task is queued but not yet running.
            BACKGROUND.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    // Decrementing in finally keeps a throwing task from leaving idle to wait out
                    // its full 10-second limit on every later call.
                    BACKGROUND.decrementAndGet();
                }
            });
        });
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        if (stepSensor) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        }
        // GPS starts switched on.
        gpsEnabled(true);
        // the device's settings app shows this app's details screen
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.applications.InstalledAppDetails";
        // Without this entry, resolving the intent for this app's details screen would find no
        // activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.getPackageName())), settings);
        // setup drives the page through create, start and resume, so modules get a live activity
        // as their context.
        page = Robolectric.buildActivity(Page.class).setup().get();
        uni = new UniSDKInstance(page);
        weex = new WXSDKInstance(page);
        // make turns a missing or unreadable descriptor into an IllegalStateException, which fails
        // construction.
        JSONObject descriptor = JSON.parseObject(make(() -> new String(app.getAssets().open("dcloud_uniplugins.json").readAllBytes(), StandardCharsets.UTF_8)));
        for (Object p : descriptor.getJSONArray("nativePlugins")) {
            JSONObject plugin = (JSONObject) p;
            for (Object m : plugin.getJSONArray("plugins")) {
                JSONObject module = (JSONObject) m;
                descriptorModules.put(module.getString("name"), make(() -> Class.forName(module.getString("class"))));
            }
            if (plugin.containsKey("hooksClass")) {
                // The hooks class needs an accessible no-argument constructor; its onCreate is
                // where the Weex module and component registrations happen.
                make(() -> (AppHookProxy) Class.forName(plugin.getString("hooksClass")).getDeclaredConstructor().newInstance()).onCreate(app);
            }
        }
        // Runs whatever the hooks posted before the first call.
        idle();
    }

    /** The page's instance of a module registered by the descriptor or by Weex, made on first use. */
    public Object module(String name) {
        // Descriptor classes take precedence over Weex's registry. For a name in neither, get
        // returns null, and the resulting NullPointerException inside the lambda comes out of make
        // as an IllegalStateException.
        return modules.computeIfAbsent(name, n -> {
            Object module = make(() -> (descriptorModules.containsKey(n) ? descriptorModules.get(n) : WXSDKEngine.MODULES.get(n))
                    .getDeclaredConstructor().newInstance());
            // Any class that is not a UniModule must be a DestroyableModule, or the cast below
            // throws ClassCastException.
            if (module instanceof UniModule) {
                ((UniModule) module).mUniSDKInstance = uni;
            } else {
                ((WXSDKEngine.DestroyableModule) module).mWXSDKInstance = weex;
            }
            return module;
        });
    }

    public Object call(String module, String method, Object... args) {
        return invoke(module(module), method, args);
    }

    /** Creates a component registered with Weex on the page, with its ref, and renders its host view. */
    public WXComponent<?> component(String type, String ref) {
        // The component needs a public constructor taking the instance, container and data; it
        // gets no parent container. Asking for its host view makes it build its view, and idle
        // then runs what that posted.
        WXComponent<?> component = make(() -> (WXComponent<?>) WXSDKEngine.COMPONENTS.get(type)
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(weex, null, new BasicComponentData(ref, type)));
        component.getHostView();
        idle();
        return component;
    }

    /**
     * Reflection wraps whatever a called method throws in InvocationTargetException. This unwraps
     * it, so a module's own RuntimeException, for example IllegalArgumentException, surfaces
     * unchanged. Any other cause, and any exception thrown directly by maker, is wrapped in
     * IllegalStateException.
     */
    static <T> T make(Callable<T> maker) {
        try {
            return maker.call();
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Object callComponent(String ref, String method, Object... args) {
        // The target is the page component registered under ref.
        return invoke(WXSDKManager.getInstance().getWXComponent(weex, ref), method, args);
    }

    /** Calls a JS method: arguments cast to its parameters; a name given for a callback becomes a printing Calls. */
    private Object invoke(Object target, String name, Object[] args) {
        // getMethods lists only public methods, inherited ones included. The first one matching
        // name, argument count and a JS annotation wins, and Java does not fix that list's order
        // for overloads of the same arity.
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length
                    || !(method.isAnnotationPresent(JSMethod.class) || method.isAnnotationPresent(UniJSMethod.class))) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                // A script names a callback instead of passing one: "cb" becomes new Calls("cb"),
                // which prints "  cb <- {...}". A Calls given by a test is passed through as is,
                // and null stays null.
                if (types[i].isAssignableFrom(Calls.class) && !(args[i] instanceof Calls)) {
                    values[i] = args[i] == null ? null : new Calls(String.valueOf(args[i]));
                } else {
                    // fastjson converts the remaining arguments, for example a script number 5 to
                    // an int or long parameter, or a JSON object to a bean or map type.
                    values[i] = TypeUtils.cast(args[i], types[i], ParserConfig.getGlobalInstance());
                }
            }
            Object result = make(() -> method.invoke(target, values));
            // Idling before returning lets posted work, background work and activity starts
            // finish, so the caller sees the call's full effect.
            idle();
            return result;
        }
        throw new IllegalArgumentException(target.getClass().getSimpleName() + " has no JS method " + name + " with " + args.length + " arguments");
    }

    // ---- the device ----

    /** The step counter sensor reports its running count. */
    public void step(float count) {
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        // The step counter reports one value, the running total since boot, so count is cumulative
        // rather than a delta.
        SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), new float[] {count})
                .setTimestamp(System.nanoTime()).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
        idle();
    }

    public void gps(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A fixed 5 m accuracy, stamped with the current wall-clock and elapsed times.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(System.nanoTime());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    public void gpsEnabled(boolean on) {
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Both the location master switch and the GPS provider follow on.
        shadowOf(manager).setLocationEnabled(on);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        idle();
    }

    /** The user answers the page's last permission request: granted or denied. */
    public void answerPermission(String permission, boolean granted) {
        // The grant state is set first, so results() below reads the answer back.
        if (granted) {
            shadowOf(app).grantPermissions(permission);
        } else {
            shadowOf(app).denyPermissions(permission);
        }
        // Only the page's last request is answered, and every component hears it. Results come
        // from the current grants, so after a request for A and B where only A is granted here,
        // the results are [GRANTED, DENIED] unless B was granted earlier.
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        if (request != null) {
            int[] results = results(request.requestedPermissions);
            for (WXComponent<?> component : weex.getComponents()) {
                component.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
        // utilcode asks from an AppCompat screen of its own (whose R classes only an app build makes): played here
        List<Intent> screens = new ArrayList<>(permissionScreens);
        permissionScreens.clear();
        for (Intent intent : screens) {
            // The screen is built but never created; the delegate's onCreated is called by hand
            // with no saved state.
            UtilsTransActivity screen = Robolectric.buildActivity(UtilsTransActivity.class, intent).get();
            // The delegate travels inside the intent as the serializable extra "extra_delegate".
            UtilsTransActivity.TransActivityDelegate delegate = (UtilsTransActivity.TransActivityDelegate) intent.getSerializableExtra("extra_delegate");
            delegate.onCreated(screen, null);
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            if (asked != null) {
                delegate.onRequestPermissionsResult(screen, asked.requestCode, asked.requestedPermissions, results(asked.requestedPermissions));
            }
        }
        idle();
    }

    private int[] results(String[] permissions) {
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = app.checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        return results;
    }

    /** Lets time pass: what the main looper had scheduled for it runs. */
    public void advance(long millis) {
        // The clock moves forward by millis while tasks that fall due run; idle then drains
        // whatever they started.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        idle();
    }

    /** Runs out the main looper's due work and the background work, and notes the activities started. */
    public void idle() {
        // Background tasks may post back to the main looper, so draining repeats until the looper
        // has nothing due.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // The wait for background work is capped at 10 seconds per round; past that, idle goes
            // on even if tasks are still running.
            long end = System.currentTimeMillis() + 10000;
            while (BACKGROUND.get() > 0 && System.currentTimeMillis() < end) {
                Thread.yield();
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
        Intent started;
        // getNextStartedActivity hands out each start once, so each intent is recorded once across
        // repeated idle calls.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            startedActivities.add(started);
            // utilcode's transparent permission screens are also queued, for answerPermission to
            // play.
            if (started.getComponent() != null && started.getComponent().getClassName().equals(UtilsTransActivity.class.getName())) {
                permissionScreens.add(started);
            }
            System.out.println("  started activity " + describe(started));
        }
    }

    public static String describe(Intent intent) {
        String what = intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
        Bundle extras = intent.getExtras(); // a copy on each call: taken once
        // An ordered object keeps the bundle's key order in the printed text.
        JSONObject shown = new JSONObject(true);
        if (extras != null) {
            extras.keySet().forEach(key -> shown.put(key, extras.get(key)));
        }
        // Gives, for example, "TCVideoRecordActivity {...}": the short class name or the action,
        // the data URI if any, then the extras as JSON.
        return what + (intent.getData() != null ? " " + intent.getData() : "") + " " + shown.toJSONString();
    }

    /** The page's lifecycle ends: components are destroyed, modules hear onActivityDestroy or destroy. */
    public void destroy() {
        // Components are destroyed first, then the modules, in HashMap order.
        for (WXComponent<?> component : weex.getComponents()) {
            component.destroy();
        }
        for (Object module : modules.values()) {
            if (module instanceof UniModule) {
                ((UniModule) module).onActivityDestroy();
            } else {
                ((WXSDKEngine.DestroyableModule) module).destroy();
            }
        }
        idle();
    }

    /** The page Activity: it binds and starts the plug-in's services as Android does, creating each once. */
    public static class Page extends Activity {
        /**
         * Keyed by class name: one controller per service class, created by the first bind or
         * start and reused afterwards, so a service that is both bound and started is a single
         * object.
         */
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        /**
         * Maps each connection to its service's class name, so unbindService can check the
         * connection.
         */
        private final Map<ServiceConnection, String> connections = new HashMap<>();

        @SuppressWarnings("unchecked")
        public <T extends Service> T service(Class<T> type) {
            ServiceController<? extends Service> controller = services.get(type.getName());
            // Null when the service was never bound or started.
            return controller == null ? null : (T) controller.get();
        }

        private ServiceController<? extends Service> controller(Intent intent) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // The service is created with the intent of its first bind or start.
                controller = make(() -> Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                services.put(name, controller);
            }
            return controller;
        }

        @Override
        public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            // onBind runs on every bindService. onServiceConnected is posted, so the client only
            // sees the binder when the looper next idles, which call() does.
            IBinder binder = controller(intent).get().onBind(intent);
            connections.put(connection, intent.getComponent().getClassName());
            System.out.println("  bound service " + intent.getComponent().getShortClassName());
            new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(intent.getComponent(), binder));
            return true;
        }

        @Override
        public void unbindService(ServiceConnection connection) {
            // Unbinding a connection that is not bound throws IllegalArgumentException.
            String name = connections.remove(connection);
            if (name == null) {
                throw new IllegalArgumentException("Service not registered: " + connection);
            }
            System.out.println("  unbound service " + name.substring(name.lastIndexOf('.') + 1));
        }

        @Override
        public ComponentName startService(Intent intent) {
            // withIntent sets the intent the service receives; every start passes flags 0 and
            // startId 1.
            controller(intent).withIntent(intent).startCommand(0, 1);
            System.out.println("  started service " + describe(intent));
            return intent.getComponent();
        }
    }
}

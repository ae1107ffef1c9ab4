/*
 * Runs as a foreground service that turns step-counter sensor readings into step increments, adds
 * them to today's count and the running total through StepDataImp, and pushes today's count to a
 * static UpdateCallBack. The callback and the notification's target page are static fields, so
 * they are shared by the whole process. initNotify reads the target page during onCreate, so
 * setSteupClass has to be called before the service starts. registerCallback must also come first
 * if the no-sensor error is to be reported.
 */
package com.hf.step.step.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.hf.step.module.HFStepImp;
import com.hf.step.step.UpdateCallBack;
import com.hf.step.step.bean.StepDataImp;

/** Counts steps from the step-counter sensor into the store, in the foreground with a notification. */
public class StepService extends Service implements SensorEventListener {
    private static final String TAG = "StepService";
    private static final String CHANNEL_ID = "hf_step";
    private static final int NOTIFY_ID = 1001;
    /** Error status: the device has no step-counter sensor (0 and 1 are requestSport's granted and denied). */
    public static final int NO_SENSOR = 3;

    private static Class<?> s_steupClass;
    private static UpdateCallBack s_callback;

    private final StepBinder binder = new StepBinder();
    private NotificationCompat.Builder builder;
    private SensorManager sensorManager;

    public class StepBinder extends Binder {
        public StepService getService() {
            return StepService.this;
        }
    }

    /** The page that tapping the notification opens. */
    public static void setSteupClass(Class<?> steupClass) {
        s_steupClass = steupClass;
    }

    public static void registerCallback(UpdateCallBack callback) {
        s_callback = callback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HFStepImp.shareInstance().Init(this);
        initNotify();
        // The notification must be built before it is shown, so initNotify runs first; the service
        // then goes into the foreground as soon as it is created.
        startForeground(NOTIFY_ID, builder.build());

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // Without a step counter the service stays in the foreground but never registers, so no
        // counts arrive; the error status 3 is reported only if a callback is already registered.
        if (sensor == null) {
            Log.w(TAG, "no step counter sensor");
            if (s_callback != null) {
                s_callback.Log("no step counter sensor");
                s_callback.Error(NO_SENSOR);
            }
            return;
        }
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent,
        // which may then be null, is never read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    /** The sensor gives the steps since boot: each rise goes to today; a lower reading means a reboot, counted from 0. */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Example: a stored reading of 1000 and a new one of 1030 add 30. A new reading of 12 is
        // below 1000, so it is taken as a reboot and 12 is added.
        int count = (int) event.values[0];
        int last = StepDataImp.getSensorStep();
        // The very first reading (stored value -1) only becomes the baseline, so steps taken
        // before the service ever ran are not counted.
        if (last >= 0) {
            StepDataImp.addStep(count < last ? count : count - last);
        }
        // The raw reading is stored after every event, and the callback is told even when nothing
        // was added.
        StepDataImp.setSensorStep(count);
        update();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public int getStepCount() {
        return StepDataImp.getTodayStep();
    }

    /**
     * Only today's row is zeroed; the total keeps its value.
     */
    public void clearStep() {
        StepDataImp.clearTodayStep();
        update();
    }

    private void update() {
        if (s_callback != null) {
            s_callback.updateStepCount(System.currentTimeMillis(), StepDataImp.getTodayStep());
        }
    }

    public void initNotify() {
        // Notification channels exist from Android 8 on; low importance keeps the ongoing
        // notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Step", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // The PendingIntent opens the class set by setSteupClass.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, s_steupClass), PendingIntent.FLAG_IMMUTABLE);
        builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentIntent(open)
                .setOngoing(true);
    }

    public void updateNotification(String title) {
        // The builder from initNotify is reused, and posting under the same id replaces the
        // foreground notification in place.
        builder.setContentTitle(title);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, builder.build());
    }
}

package il.meltarel.volumecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;

import il.meltarel.volumecontrol.autoprofiles.AutoProfileHelper;
import il.meltarel.volumecontrol.data.ProfilesData;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Does Android's part where Robolectric only records: runs the services the app starts (one
 * instance each, as Android keeps them), fires alarms and clicks notification views.
 */
public final class Host {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs every recorded startService intent, including those the services start in turn. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        int startId = 1;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            try {
                if (controller == null) {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, controller);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            controller.get().onStartCommand(intent, 0, startId++);
            systemSettingsWritten();
        }
    }

    /**
     * Android's audio service stores each volume change in Settings.System, which tells that
     * table's observers; Robolectric's audio manager does not, so the host does it here.
     */
    public static void systemSettingsWritten() {
        app().getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires the next scheduled alarm the way AlarmManager would, then runs what it started. */
    public static boolean fireNextAlarm() {
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        if (alarm == null) {
            return false;
        }
        send(alarm.operation);
        return true;
    }

    public static void send(PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
    }

    public static Notification notification(int id) {
        android.app.NotificationManager manager = (android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    /** The posted volume notification's views, as the status bar would show them. */
    public static View volumeNotificationView() {
        RemoteViews remoteViews = notification(NotificationManager.SOUND_NOTIFICATION_ID).bigContentView;
        return remoteViews.apply(app(), new FrameLayout(app()));
    }

    /** Clears what Robolectric keeps between tests: the app's singletons and running services. */
    public static void reset() {
        try {
            Field field = ProfilesData.class.getDeclaredField("profilesData");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AutoProfileHelper.observerList.clear();
        services.clear();
    }
}

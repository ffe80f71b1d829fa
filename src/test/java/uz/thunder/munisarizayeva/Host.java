package uz.thunder.munisarizayeva;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.facebook.ads.InterstitialAd;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Android's part of a run under Robolectric: starts the app from its manifest's launcher intent as
 * a fresh process, and hands on each intent that the app starts: a service's to the one
 * MusicPlayerService, one of this app's activities to a new activity. Intents for other apps, such
 * as links, are kept in opened.
 */
public class Host {
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final List<Intent> opened = new ArrayList<>();
    public ServiceController<MusicPlayerService> service;
    private final Application app = RuntimeEnvironment.getApplication();
    private int startId;

    public Host() {
        MusicPlayerService.index = 0;
        MusicPlayerService.mediaPlayer = null;
        // The device's audio decoder: every raw track lasts 3:35.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(215_000, 0));
    }

    /** Starts the launcher activity, as tapping the app's icon does. */
    public MainActivity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        idle();
        return (MainActivity) top();
    }

    public Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    public void tap(int id) {
        tap(top().findViewById(id));
    }

    public void tap(View view) {
        view.performClick();
        idle();
    }

    /** Runs what is due on the main looper and hands on the intents started meanwhile. */
    public void idle() {
        ShadowApplication shadow = shadowOf(app);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadow.getNextStartedService();
            if (intent == null) {
                intent = shadow.getNextStartedActivity();
            }
            if (intent == null) {
                return;
            }
            start(intent);
        }
    }

    private void start(Intent intent) {
        if (intent.getComponent() == null) {
            opened.add(intent);
        } else if (intent.getComponent().getClassName().equals(MusicPlayerService.class.getName())) {
            if (service == null) {
                service = Robolectric.buildService(MusicPlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        } else {
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(type, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Ends the run as leaving the app does, so no activity stays subscribed to the service's events. */
    public void close() {
        for (ActivityController<? extends Activity> activity : activities) {
            activity.pause().stop().destroy();
        }
        activities.clear();
        if (service != null) {
            service.destroy();
            service = null;
        }
        InterstitialAd.setAvailable(false);
    }
}

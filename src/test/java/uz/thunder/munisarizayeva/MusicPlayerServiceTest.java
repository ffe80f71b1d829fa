/*
 * Checks MusicPlayerService through the ways it is reached: started intents, its notification's
 * buttons, track completion and the main looper's clock, with each raw track lasting 3:35 as Host
 * sets up. send starts the service as any component would and lets Host deliver the command. shown
 * inflates the notification's big view so its buttons can be tapped, and their intents then reach
 * the service through Host. In one test the class subscribes itself to progress events.
 */
package uz.thunder.munisarizayeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest {
    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        host.close();
    }

    private void send(String action) {
        app.startService(new Intent(app, MusicPlayerService.class).putExtra("action", action));
        host.idle();
    }

    private Notification notification() {
        // Returns null once the service has cancelled its notification.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9);
    }

    /** The notification as the system shows it. */
    private View shown() {
        return notification().bigContentView.apply(app, new FrameLayout(app));
    }

    private String track(View notification) {
        return ((TextView) notification.findViewById(R.id.tvNotificationMusic)).getText() + " / "
                + ((TextView) notification.findViewById(R.id.tvNotificationMusician)).getText();
    }

    @Test
    public void previousAndShuffleStepOverTwoTenAndSeventeen() {
        host.launch();
        MusicPlayerService.index = 3;
        // From 3, previous steps over 2 to 1; from 0 it wraps to 24.
        send("previous");
        assertEquals(1, MusicPlayerService.index);
        MusicPlayerService.index = 0;
        send("previous");
        assertEquals(24, MusicPlayerService.index);
        // Shuffle is random, so sixty draws check that the skipped indices never come up.
        for (int i = 0; i < 60; i++) {
            send("shuffle");
            assertTrue(MusicPlayerService.index != 2 && MusicPlayerService.index != 10 && MusicPlayerService.index != 17);
        }
    }

    @Test
    public void notificationButtonsControlPlayback() {
        MainActivity main = host.launch();
        host.tap(R.id.ic_pause_1);
        assertEquals("Kuch ber / Munisa Rizayeva", track(shown()));
        host.tap(shown().findViewById(R.id.ivNotificationNext));
        assertEquals("Bir nima de / Munisa Rizayeva", track(shown()));
        host.tap(shown().findViewById(R.id.ivNotificationPrev));
        // Previous from 1 returns to 0.
        assertEquals(0, MusicPlayerService.index);
        host.tap(shown().findViewById(R.id.ivNotificationPlay));
        assertEquals(0, MusicPlayerService.playState());
        host.tap(shown().findViewById(R.id.ivNotificationPlay));
        assertEquals(1, MusicPlayerService.playState());
        host.tap(shown().findViewById(R.id.ivNotificationClose));
        // Close releases the player, removes the notification and turns the main screen's button
        // back to play.
        assertNull(MusicPlayerService.mediaPlayer);
        assertNull(notification());
        // Duration.ZERO means nothing is scheduled: no progress tick and no track end remain.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        ImageView play = main.findViewById(R.id.ic_pause_1);
        assertEquals(R.drawable.ic_play_button_1, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void finishedTrackStartsTheNextOne() {
        host.launch();
        // One skip plays index 1, and 216 s outlast its 215 s, so completion moves on, stepping
        // over 2 to 3.
        host.tap(R.id.ic_skip_main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(216));
        assertEquals(3, MusicPlayerService.index);
        assertEquals(1, MusicPlayerService.playState());
        assertEquals("Arazlama / Munisa Rizayeva & Zohirshoh Jo'rayev", track(shown()));
        // The next completion, another 216 s on, starts from 24 and wraps to 0.
        MusicPlayerService.index = 24;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(216));
        assertEquals(0, MusicPlayerService.index);
    }

    /**
     * Counts the MessageEvents received while registered.
     */
    private int updates;

    @Subscribe
    public void onMessageEvent(MusicPlayerService.MessageEvent event) {
        updates++;
    }

    @Test
    public void progressIsPostedEvery100msWhateverTheTrackChanges() {
        send("next");
        send("next");
        EventBus.getDefault().register(this);
        // Ten events in one second means one per 100 ms, so the two track changes before it must
        // leave a single update loop running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EventBus.getDefault().unregister(this);
        assertEquals(10, updates);
    }

    @Test
    public void removingTheTaskStopsTheService() {
        host.launch();
        host.tap(R.id.ic_pause_1);
        // The system calls this when the user swipes the app away from recent tasks; the service
        // must then stop itself.
        host.service.get().onTaskRemoved(null);
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
        host.close();
        // Only the playing track's end is still due, not the 100 ms progress update.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 100);
    }
}

/*
 * Plays a fixed list of raw audio tracks in a started service and mirrors its state to the UI
 * through EventBus and to an ongoing notification. Commands arrive in onStartCommand as an
 * "action" extra and route to playAudio or a process*Request method; these move the shared static
 * index and recreate the single static MediaPlayer. A Runnable reposted on a Handler every 100 ms
 * reports progress as MessageEvent, while MessageEventMain and MessageStop announce track changes
 * and stops. The notification's buttons send broadcasts carrying the ACTION_* strings, and a
 * receiver turns them back into service commands.
 */
package uz.thunder.munisarizayeva;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MusicPlayerService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * Current track position in the parallel arrays below; static so setContent and outside
     * readers share it, and every change is followed by playAudio or a player rebuild that uses
     * it.
     */
    public static int index = 0;
    /**
     * Latest playback position in ms, refreshed by UpdateSongTime on each tick.
     */
    private double startTime = 0;
    private double finalTime = 0;
    /**
     * Raw audio resource ids; musics, images, musicnames, musicians and musictime each hold 25
     * entries in the same order, so one index selects matching data from all of them, and adding a
     * track means extending every array.
     */
    public static int[] musics = new int[]{R.raw.music1, R.raw.music2, R.raw.music3, R.raw.music4, R.raw.music5, R.raw.music6
            , R.raw.music7, R.raw.music8, R.raw.music9, R.raw.music10, R.raw.music11, R.raw.music12, R.raw.music13
            , R.raw.music14, R.raw.music15, R.raw.music16, R.raw.music17, R.raw.music18, R.raw.music19, R.raw.music20
            , R.raw.music21, R.raw.music22, R.raw.music23, R.raw.music24, R.raw.music25};

    public static int[] images = new int[]{R.drawable.munisa, R.drawable.munisa2, R.drawable.munisa3, R.drawable.munisa,
            R.drawable.munisa2, R.drawable.munisa3, R.drawable.munisa2, R.drawable.munisa3,
            R.drawable.munisa, R.drawable.munisa3, R.drawable.munisa2, R.drawable.munisa3,
            R.drawable.munisa, R.drawable.munisa2, R.drawable.munisa3, R.drawable.munisa,
            R.drawable.munisa2, R.drawable.munisa3, R.drawable.munisa, R.drawable.munisa3,
            R.drawable.munisa2, R.drawable.munisa3, R.drawable.munisa,
            R.drawable.munisa2, R.drawable.munisa3};

    public static String[] musicnames = new String[]{"Kuch ber", "Bir nima de", "Yonma dil", "Arazlama", "Chakanamas",
            "Begu Joniman", "Ketgin yiroqlarga", "Joninga jonim",
            "May", "Aybim sevganim", "Nafas", "Чужеземец", "O'zingni aya", "Yomona-yomon", "Ovuna","Sehrlab",
            "Bom bom", "Alami zor", "Yomg'ir","Bom bom", "Alamim bor", "Xafa xafa", "Bor yoki yo'q","Qop qora", "Sensiz"};

    public static String[] musicians = new String[]{"Munisa Rizayeva", "Munisa Rizayeva", "Munisa Rizayeva", "Munisa Rizayeva & Zohirshoh Jo'rayev", "Munisa Rizayeva & Ulug'bek Rahmatullayev",
            "Munisa Rizayeva", "Munisa Rizayeva", "Munisa Rizayeva", "Munisa Rizayeva & Eldor Qayumov", "Munisa Rizayeva",
            "Munisa Rizayeva", "Munisa Rizayeva", "Munisa Rizayeva",
            "Munisa Rizayeva","Munisa Rizayeva", "Munisa Rizayeva", "Munisa Rizayeva",
            "Munisa Rizayeva","Munisa Rizayeva", "Munisa Rizayeva & Rashid oliqov","Munisa Rizayeva",
            "Munisa Rizayeva","Munisa Rizayeva & Rayhon","Munisa Rizayeva", "Munisa Rizayeva"};

    /**
     * Fixed display durations; the duration sent in MessageEventMain comes from
     * MediaPlayer.getDuration instead.
     */
    public static String[] musictime = new String[]{"03:39", "03:07", "03:29", "03:03", "03:47", "03:25", "03:38","03:19",
            "03:42", "03:22","03:35", "04:06","03:37",
            "03:47", "03:54", "03:20", "03:11", "04:01", "03:00", "03:12", "04:01","03:30",
            "03:10","03:16", "03:43",};

    /**
     * The one live player, or null when nothing is loaded; static so the static accessors below
     * can query it without binding, since onBind returns null.
     */
    public static MediaPlayer mediaPlayer = null;
    /**
     * Handler on the looper of the thread that creates the service, so UpdateSongTime runs on that
     * thread.
     */
    private Handler myHandler = new Handler();

    // Return audio state: 0 = not playing, 1 = playing
    public static int playState() {
        // Each static accessor falls back to 0 or does nothing when no player exists, so callers
        // need no null check.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return 1;
        }
        else {
            return 0;
        }
    }

    // Return duration of audio
    public static int duration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        else {
            return 0;
        }
    }

    // Return current position
    public static int currentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        else {
            return 0;
        }
    }

    // Seek audio to the given position
    public static void seekTo(int progress) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
    }

    // Start audio
    public void playAudio() {
        // The old player is stopped and released before a new one is made, so two tracks never
        // play at once.
        if(mediaPlayer!=null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }

        // MediaPlayer.create returns an already prepared player, which is why start can follow
        // directly.
        mediaPlayer= MediaPlayer.create(getApplicationContext(), musics[index]);

        // Set listener on completion audio file
        mediaPlayer.setOnCompletionListener(this);

        // Starting media player
        mediaPlayer.start();

        // Updating progress bar; the earlier track's updates are removed, so only one loop runs.
        myHandler.removeCallbacks(UpdateSongTime);
        // Callbacks are removed first so repeated playAudio calls do not stack extra 100 ms loops.
        myHandler.postDelayed(UpdateSongTime, 100);

        // Change state of audio and name of current track playing
        EventBus.getDefault().post(new MessageEventMain(index, mediaPlayer.getDuration()));

        // Rebuilds the whole notification for the new index, including channel and button intents.
        createNotification(getApplicationContext());
    }

    // Stop audio
    public void stopAudio() {
        // Removed before the null check so the progress loop stops even when no player is loaded.
        myHandler.removeCallbacks(UpdateSongTime);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Setting null makes the next play request build a fresh player through playAudio.
            mediaPlayer = null;
            EventBus.getDefault().post(new MessageStop());
            nm.cancelAll();
        }
    }

    /**
     * Toggles pause and resume on an existing player; with no player it starts the track at index
     * from the beginning.
     */
    public void processPlayRequest() {
        if (mediaPlayer == null) {
            playAudio();
        }

        else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }

            // The notification button icon is set from the state after the toggle: pause icon
            // while playing, play icon while paused.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    nc.getBigContentView().setImageViewResource(R.id.ivNotificationPlay, R.drawable.ic_pause_2);
                }
                else {
                    nc.getBigContentView().setImageViewResource(R.id.ivNotificationPlay, R.drawable.ic_play);

                }
            }

            // Reusing id 9 replaces the existing notification rather than adding a second one.
            nm.notify(9, nc.build());
        }

        // Posted on every call, toggle included, so listeners refresh the play state and duration.
        EventBus.getDefault().post(new MessageEventMain(index, mediaPlayer.getDuration()));
    }

    /**
     * Advances one track, skipping indices 2, 10 and 17 and wrapping to 0; for example 1 becomes 2
     * then 3, and 24 becomes 25 then 0.
     */
    public void processNextRequest() {
        index++;
        if (index == 2 || index == 10 || index == 17) index++;
        if (index >= musics.length) index = 0;
        playAudio();
    }

    public void processShuffleRequest() {
        // nextInt gives 0 to 24; a pick of 2, 10 or 17 is moved up one, so 17 plays 18.
        index = new Random().nextInt(musics.length);
        if (index == 2 || index == 10 || index == 17) index++;
        playAudio();
    }

    public void processPrevRequest() {
        index--;
        // Steps back one, skipping 2, 10 and 17 downward, and wraps below 0 to the last track; for
        // example 3 becomes 2 then 1, and 0 becomes -1 then 24.
        if (index == 2 || index == 10 || index == 17) index--;
        if (index < 0) index = musics.length - 1;
        playAudio();
    }

    /**
     * Restarts the current track from 0 without rebuilding the player or notification; does
     * nothing when no player exists.
     */
    public void processRepeatRequest() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Stops the service when the app's task is swiped away.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Ends the 100 ms progress loop so it stops posting once the service is gone.
        myHandler.removeCallbacks(UpdateSongTime);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The "action" extra picks the command; any value not listed falls through to playAudio.
        switch (intent.getStringExtra("action")) {
            case "play":
                processPlayRequest();
                break;
            case "next":
                processNextRequest();
                break;
            case "shuffle":
                processShuffleRequest();
                break;
            case "previous":
                processPrevRequest();
                break;
            case "repeat":
                processRepeatRequest();
                break;
            case "close":
                stopAudio();
                break;
            default:
                playAudio();
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported, so callers use startService and the
        // static members.
        return null;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    // Create anonymous class to handle progress bar
    private Runnable UpdateSongTime = new Runnable() {
        // Runs every 100 ms while posted and sends the position as "mm:ss" text plus milliseconds.
        public void run() {

            // get current progress value of audio
            if (mediaPlayer != null) {
                try {
                    startTime = currentPosition();
                    long min = TimeUnit.MILLISECONDS.toMinutes((long) startTime);
                    // Seconds within the minute; for example 125000 ms gives 2 minutes and 125 -
                    // 120 = 5 seconds, shown as "02:05".
                    long sec = TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime));
                    String musicTime = (min < 10 ? "0" : "") + min + ":" + (sec < 10 ? "0" : "") + sec;
                    // Any exception while reading or posting is swallowed so the loop keeps
                    // reposting.
                    EventBus.getDefault().post(new MessageEvent(musicTime, (int) startTime));
                } catch (Exception ignored) {
                }
            }

            // Reposts itself every 100 ms until stopAudio or onDestroy removes it.
            myHandler.postDelayed(this, 100);
        }
    };

    // Notification builder and manager
    public static NotificationCompat.Builder nc;
    public static NotificationManager nm;

    /**
     * Creates a new builder, manager and RemoteViews on each call and stores them in the statics;
     * setContent, processPlayRequest and stopAudio need these set, so this runs before them.
     */
    public static void createNotification(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.layout_notification);
        nc = new NotificationCompat.Builder(context, "notify_001");
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping the notification opens MainActivity in a new task, clearing any existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        nc.setContentIntent(pendingIntent);
        nc.setOngoing(true);
        nc.setOnlyAlertOnce(true);
        nc.setSmallIcon(R.drawable.ic_headphones);
        nc.setAutoCancel(false);
        nc.setCustomBigContentView(remoteViews);
        nc.setContentTitle("Music Player");
        nc.setContentText("Control Audio");
        setContent();
        //Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26, so the builder is tied to this channel id there;
            // older versions skip it.
            NotificationChannel channel = new NotificationChannel("munisarizayeva", "Munisa Rizayeva", NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(channel);
            nc.setChannelId("munisarizayeva");
        }
        Log.d("qoshiq", "in createnotification");
        setListeners(remoteViews, context);
        nm.notify(9, nc.build());
    }

    /**
     * Fills the expanded view with the artist, title and image for index and the play or pause
     * icon, then reposts under id 9.
     */
    public static void setContent() {
        nc.getBigContentView().setTextViewText(R.id.tvNotificationMusician, musicians[index]);
        nc.getBigContentView().setTextViewText(R.id.tvNotificationMusic, musicnames[index]);
        nc.getBigContentView().setImageViewResource(R.id.ivNotification, images[index]);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                nc.getBigContentView().setImageViewResource(R.id.ivNotificationPlay, R.drawable.ic_pause_2);
            }
            else {
                nc.getBigContentView().setImageViewResource(R.id.ivNotificationPlay, R.drawable.ic_play);

            }
        }

        nm.notify(9, nc.build());
    }

    /**
     * Each button gets a broadcast with its own ACTION_* string; the actions differ, so the four
     * PendingIntents stay distinct even though they share request code 0.
     */
    public static void setListeners(RemoteViews view, Context context) {
        Intent previous = new Intent(ACTION_PREVIOUS);
        Intent next = new Intent(ACTION_NEXT);
        Intent play = new Intent(ACTION_PLAY);
        Intent close = new Intent(ACTION_CLOSE);
        PendingIntent pendingPrevious = PendingIntent.getBroadcast(context, 0, previous, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.ivNotificationPrev, pendingPrevious);
        PendingIntent pendingNext = PendingIntent.getBroadcast(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.ivNotificationNext, pendingNext);
        PendingIntent pendingPlay = PendingIntent.getBroadcast(context, 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.ivNotificationPlay, pendingPlay);
        PendingIntent pendingClose = PendingIntent.getBroadcast(context, 0, close, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.ivNotificationClose, pendingClose);
        Log.d("qoshiq", "in setListeners");
    }

    @Override
    public void onCompletion(MediaPlayer _mediaPlayer) {
        // Advances with the same skip and wrap rule as processNextRequest when a track ends on its
        // own.
        index++;
        if (index == 2 || index == 10 || index == 17) index++;
        if (index >= musics.length) index = 0;

        if(mediaPlayer!=null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }

        // Unlike playAudio, this keeps the existing notification builder and only refreshes it
        // through setContent; the progress loop already running continues.
        mediaPlayer= MediaPlayer.create(getApplicationContext(), musics[index]);

        // Set listener on completion audio file
        mediaPlayer.setOnCompletionListener(this);

        // Starting media player
        mediaPlayer.start();

        setContent();

        EventBus.getDefault().post(new MessageEventMain(index, mediaPlayer.getDuration()));
    }

    /**
     * Posted on every progress tick.
     */
    public static class MessageEvent {
        /**
         * time holds the "mm:ss" position text; progress holds the position in ms.
         */
        public String time = "";
        public int progress = 0;
        public MessageEvent(String _time, int _progress) {
            time = _time;
            progress = _progress;
        }
    }

    /**
     * Posted whenever the track changes or play state toggles.
     */
    public static class MessageEventMain {
        /**
         * index holds the track index; wholetime holds the track duration in ms.
         */
        public int index = 0;
        public int wholetime = 0;
        public MessageEventMain(int _index, int _wholetime) {
            index = _index;
            wholetime = _wholetime;
        }
    }

    /**
     * Posted once when stopAudio releases the player.
     */
    public static class MessageStop {}

    /**
     * Broadcast actions placed on the notification buttons and matched in NotificationBroadcast.
     */
    public static final String ACTION_PLAY = "uz.thunder.munisarizayeva.PLAY";
    public static final String ACTION_NEXT = "uz.thunder.munisarizayeva.NEXT";
    public static final String ACTION_CLOSE = "uz.thunder.munisarizayeva.CLOSE";
    public static final String ACTION_PREVIOUS = "uz.thunder.munisarizayeva.PREVIOUS";
    public static final String ACTION_PAUSE = "uz.thunder.munisarizayeva.PAUSE";
}

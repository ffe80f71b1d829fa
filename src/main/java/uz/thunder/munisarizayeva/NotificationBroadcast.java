/*
 * Turns notification button broadcasts into service commands: each matching action string becomes
 * an "action" extra (next, previous, play or close) on an intent that starts MusicPlayerService,
 * whose onStartCommand dispatches it. Any other action is ignored.
 */
package uz.thunder.munisarizayeva;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationBroadcast extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TAG", intent.getAction() + "");
        // startService delivers the intent to the running service instance if there is one, so its
        // static index and player carry over between commands.
        if (intent.getAction().equals(MusicPlayerService.ACTION_NEXT)) {
            Intent next = new Intent(context, MusicPlayerService.class);
            next.putExtra("action", "next");
            context.startService(next);
        }

        else if (intent.getAction().equals(MusicPlayerService.ACTION_PREVIOUS)) {
            Intent prev = new Intent(context, MusicPlayerService.class);
            prev.putExtra("action", "previous");
            context.startService(prev);
        }

        else if (intent.getAction().equals(MusicPlayerService.ACTION_PLAY)) {
            Intent play = new Intent(context, MusicPlayerService.class);
            play.putExtra("action", "play");
            context.startService(play);
        }

        else if (intent.getAction().equals(MusicPlayerService.ACTION_CLOSE)){
            Intent close = new Intent(context, MusicPlayerService.class);
            close.putExtra("action", "close");
            context.startService(close);
        }
    }
}

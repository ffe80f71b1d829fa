/*
 * Opens the full-screen player over a playing track and checks that it follows and drives the
 * service. Next and previous change the shown name, and a user seek shows up after the next
 * progress tick.
 */
package uz.thunder.munisarizayeva;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicFragTest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void playerFollowsAndControlsTheService() {
        MainActivity main = host.launch();
        host.tap(R.id.ic_pause_1);
        // Tapping the bottom bar opens MusicFrag under the tag used to find it below.
        host.tap(R.id.rlMain);
        View player = main.getSupportFragmentManager().findFragmentByTag("MusicFrag").getView();
        TextView name = player.findViewById(R.id.tvFragMusic);
        assertEquals("Kuch ber", name.getText());
        host.tap(player.findViewById(R.id.ivFragNext));
        assertEquals("Bir nima de", name.getText());
        host.tap(player.findViewById(R.id.ivFragPrev));
        assertEquals("Kuch ber", name.getText());
        SeekBar bar = player.findViewById(R.id.sbFrag);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 65_000, true);
        // 100 ms lets one progress event reach the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("01:05", ((TextView) player.findViewById(R.id.tvFragTime)).getText());
        // Playback has moved a little past 65 000 ms by now, so whole seconds are compared.
        assertEquals(65, bar.getProgress() / 1000);
    }
}

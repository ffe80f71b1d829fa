/*
 * Drives the whole app through Host under Robolectric. Each test launches the app afresh and taps
 * views as a user would, then checks the coins, the bottom bar, the list, the ads, the rate
 * prompt, the links, back handling and the phone sync. close ends every activity and the service
 * so none stays subscribed into the next test. text reads the top activity, while image and
 * preferences go through main.
 */
package uz.thunder.munisarizayeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.ads.InterstitialAd;
import com.google.firebase.firestore.FirebaseFirestore;
import com.unity3d.ads.UnityAds;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class MainActivityTest {
    private final Host host = new Host();
    private MainActivity main;

    @After
    public void close() {
        host.close();
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // getCreatedFromResId gives the drawable resource the ImageView was last set from, so
        // icons are compared by id, not by pixels.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private SharedPreferences preferences() {
        // Uses the same file and mode as the app, so this sees what any of its activities stored.
        return main.getSharedPreferences("sharedpreference", Context.MODE_PRIVATE);
    }

    private void taps(int id, int count) {
        for (int i = 0; i < count; i++) {
            host.tap(id);
        }
    }

    @Test
    public void firstStartStoresCoinsAndLaterStartsShowThem() {
        main = host.launch();
        assertEquals(100, preferences().getInt("coin", 0));
        // commit writes at once, so the second launch reads 250 rather than the first launch's
        // 100.
        preferences().edit().putInt("coin", 250).commit();
        host.launch();
        assertEquals("250", text(R.id.tvCoinMain));
    }

    @Test
    public void bottomBarPlaysAndPauses() {
        main = host.launch();
        // The bar's play button has the id ic_pause_1; the first tap plays index 0.
        host.tap(R.id.ic_pause_1);
        assertEquals("Kuch ber", text(R.id.tvBottomMainMusic));
        assertEquals("Munisa Rizayeva", text(R.id.tvBottomMainMusician));
        assertEquals(R.drawable.ic_pause_1, image(R.id.ic_pause_1));
        host.tap(R.id.ic_pause_1);
        assertEquals(R.drawable.ic_play_button_1, image(R.id.ic_pause_1));
    }

    @Test
    public void nextStepsOverTwoTenAndSeventeenAndWraps() {
        main = host.launch();
        // From 0, the first skip gives 1 and the second steps over 2 to 3. From 9, one skip gives
        // 11, and from 24 it wraps to 0.
        taps(R.id.ic_skip_main, 2);
        assertEquals(3, MusicPlayerService.index);
        assertEquals("Arazlama", text(R.id.tvBottomMainMusic));
        MusicPlayerService.index = 9;
        host.tap(R.id.ic_skip_main);
        assertEquals(11, MusicPlayerService.index);
        MusicPlayerService.index = 24;
        host.tap(R.id.ic_skip_main);
        assertEquals(0, MusicPlayerService.index);
    }

    @Test
    public void tappingARowPlaysItsTrack() {
        main = host.launch();
        RecyclerView rows = main.findViewById(R.id.rvMain);
        assertEquals(25, rows.getAdapter().getItemCount());
        TextView name = rows.getChildAt(0).findViewById(R.id.tvMusicName);
        TextView musician = rows.getChildAt(0).findViewById(R.id.tvMusician);
        TextView time = rows.getChildAt(0).findViewById(R.id.tvMusicTime);
        assertEquals("Kuch ber Munisa Rizayeva 03:39", name.getText() + " " + musician.getText() + " " + time.getText());
        host.tap(rows.getChildAt(4));
        assertEquals(4, MusicPlayerService.index);
        assertEquals(1, MusicPlayerService.playState());
        assertEquals("Chakanamas", text(R.id.tvBottomMainMusic));
    }

    @Test
    public void everySixthUpdateShowsAnAdThatGivesCoins() {
        InterstitialAd.setAvailable(true);
        main = host.launch();
        // Ads go unavailable after launch, so the interstitial loaded at launch is the only one
        // that can load.
        InterstitialAd.setAvailable(false);
        // The launch counts as the first update, so four skips reach the fifth update. The fifth
        // skip is the sixth update, which shows the interstitial and adds 100.
        taps(R.id.ic_skip_main, 4);
        assertEquals("100", text(R.id.tvCoinMain));
        host.tap(R.id.ic_skip_main);
        assertEquals("200", text(R.id.tvCoinMain));
        UnityAds.setReady("video");
        // Six more updates make the twelfth, which the ready Unity video pays for. Seven after
        // that pass the eighteenth with no ad ready, so the coins stay at 300.
        taps(R.id.ic_skip_main, 6);
        assertEquals("300", text(R.id.tvCoinMain));
        taps(R.id.ic_skip_main, 7);
        assertEquals(300, preferences().getInt("coin", 0));
    }

    @Test
    public void ratePromptAppearsAtTheTwelfthUpdate() {
        main = host.launch();
        // Ten skips plus the launch make eleven updates and no dialog; the next tap makes the
        // twelfth.
        taps(R.id.ic_skip_main, 10);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        host.tap(R.id.ic_skip_main);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void iconsOpenTheSiteAndTheChannel() {
        main = host.launch();
        host.tap(R.id.ivIcon);
        host.tap(R.id.ivIconTelegram);
        // Both links lack a component, so Host keeps them in opened, in tap order.
        assertEquals("https://site.example/home", host.opened.get(0).getDataString());
        assertEquals("https://channel.example/", host.opened.get(1).getDataString());
    }

    @Test
    public void backShowsTheInterstitialThenLeaves() {
        InterstitialAd.setAvailable(true);
        main = host.launch();
        InterstitialAd.setAvailable(false);
        // Back shows the loaded interstitial, which InterstitialAd here displays, dismisses at
        // once and marks used; then the activity finishes.
        main.onBackPressed();
        assertFalse(main.getInterstitialAd().isAdLoaded());
        assertTrue(main.isFinishing());
    }

    @Test
    public void savedPhoneNumberSyncsTheCoins() {
        main = host.launch();
        host.tap(R.id.llEarnMoney);
        assertTrue(host.top() instanceof EarnMoneyActivity);
        // An empty field must give a toast and store no phone.
        host.tap(R.id.btnSave);
        assertEquals("Enter your phone number", ShadowToast.getTextOfLatestToast());
        assertFalse(preferences().contains("phone"));
        ((EditText) host.top().findViewById(R.id.etPhone)).setText("998901234567");
        host.tap(R.id.btnSave);
        // The documents map is keyed by collection/id, and 100 is the first launch's coins.
        assertEquals(100, FirebaseFirestore.getInstance().documents.get("users/998901234567").get("coinMunisa"));
        preferences().edit().putInt("coin", 400).commit();
        // The relaunch syncs the new 400 under the saved number without a second save.
        host.launch();
        assertEquals(400, FirebaseFirestore.getInstance().documents.get("users/998901234567").get("coinMunisa"));
    }
}

/*
 * Runs the main screen of a music player: it fills a list from the parallel song arrays in
 * MusicPlayerService, sends "play" and "next" actions to that service, and redraws a bottom
 * now-playing bar when MessageEventMain arrives over EventBus. A coin balance is kept in private
 * SharedPreferences. It is seeded on the first run, raised by 100 for each interstitial shown
 * through showad, and pushed to a Firestore user document when a phone number is stored. After six
 * or more bar redraws, Facebook and Unity interstitials are tried in turn. EventBus is registered
 * only between onStart and onStop, so onResume redraws the bar itself.
 */
package uz.thunder.munisarizayeva

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import angtrim.com.fivestarslibrary.FiveStarsDialog
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.firebase.firestore.FirebaseFirestore
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import uz.thunder.munisarizayeva.MusicPlayerService.MessageEventMain
import uz.thunder.munisarizayeva.MusicPlayerService.MessageStop

class MainActivity : AppCompatActivity() {

    lateinit var tvBottomMusician: TextView

    lateinit var list: ArrayList<MusicItem>
    lateinit var adapter: MusicAdapter
    private var adView: AdView? = null
    /**
     * Which network showad tries first: 0 lets Facebook be tried, and after a Facebook show it
     * becomes 1 so the next call goes straight to Unity.
     */
    var networkType = 0
    /**
     * Counts setBottom calls since the last interstitial shown through showad; it is reset to 0
     * only when an ad is actually displayed.
     */
    var adCounter = 0
    var testMode = false
    var unityGameID = "YOUR_UNITY_GAME_ID"
    var placementInterstitialId = "video"
    private val sharedPrefFile = "sharedpreference"
    lateinit var sharedPreferences: SharedPreferences
    lateinit var interstitialAd: InterstitialAd
    lateinit var editor: SharedPreferences.Editor
    /**
     * Mirrors the "firstTime" preference, where 0 means no coins have been seeded yet.
     */
    var firstTime = 0
    var TAG = "facebookAd"


    /**
     * The steps run in this order for a reason: the adapter must exist before populaterecyclerview
     * notifies it, and initialCoin must assign sharedPreferences before updateCoinDatabase reads
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        UnityAds.initialize(this, unityGameID, UnityAdsListener(), testMode)
        facebookInterstitialAd()
        list = ArrayList()
        adapter = MusicAdapter(supportFragmentManager, this@MainActivity, list)
        rvMain.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvMain.adapter = adapter
        initialCoin()
        ic_pause_1.setOnClickListener { playbtn() }
        ic_skip_main.setOnClickListener { nextbtn() }
        rlMain.setOnClickListener {
            MusicFrag.display(supportFragmentManager, 10)
        }

        ivIcon.setOnClickListener {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://site.example/home")
            )
            startActivity(intent)
        }
        llEarnMoney.setOnClickListener {
            val intent = Intent(this, EarnMoneyActivity::class.java)
            startActivity(intent)
        }
        ivIconTelegram.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://channel.example/"))
            startActivity(intent)
        }

        populaterecyclerview()
        updateCoinDatabase()
    }


    /**
     * Every callback is empty, so Unity results are ignored; coins are granted in showad when show
     * is called, not when the ad finishes.
     */
    class UnityAdsListener : IUnityAdsListener {
        override fun onUnityAdsReady(placementId: String?) {}
        override fun onUnityAdsStart(placementId: String?) {}
        override fun onUnityAdsFinish(placementId: String?, result: UnityAds.FinishState?) {}
        override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {}
    }

    /**
     * Needs setContentView first, because the banner is added to banner_container. The single
     * InterstitialAd created here is reused by showad and onBackPressed.
     */
    fun facebookInterstitialAd() {
        interstitialAd = InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID")
        // Create the banner facebook ad set
        adView = AdView(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)
        // Find the Ad Container
        val adContainer = findViewById<View>(R.id.banner_container) as LinearLayout
        // Add the banner ad to the ad container.
        adContainer.addView(adView)
        // Request to load the banner ad.
        adView!!.loadAd()


        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.")
            }

            // Reloading after each dismissal lets the same InterstitialAd object be shown again on
            // a later call.
            override fun onInterstitialDismissed(ad: Ad) {
                // Interstitial dismissed callback
                interstitialAd.loadAd()
                Log.e(TAG, "Interstitial ad dismissed.")
            }

            override fun onError(ad: Ad, adError: AdError) { // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) { // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!")
            }

            override fun onAdClicked(ad: Ad) { // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!")
            }
        })

        interstitialAd.loadAd()
    }


    /**
     * On the first run (firstTime 0) it writes 100 coins and sets firstTime to 1, so the seed
     * happens once; later runs show the stored balance. It also assigns sharedPreferences and
     * editor, which addCoin and updateCoinDatabase rely on.
     */
    fun initialCoin() {
        sharedPreferences = getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
        firstTime = sharedPreferences.getInt("firstTime", 0)
        if (firstTime == 0) {
            editor.putInt("coin", 100)
            editor.putInt("firstTime", 1)
            editor.apply()
            editor.commit()
        } else {
            var coins = sharedPreferences.getInt("coin", 0)

            tvCoinMain.text = "${coins}"
        }
    }

    /**
     * Reads the stored balance, adds coinadd, stores the sum and shows it; for example, 250 stored
     * plus 100 gives 300. No bounds are checked.
     */
    fun addCoin(coinadd: Int) {
        var coins = sharedPreferences.getInt("coin", 0) + coinadd
        editor.putInt("coin", coins)
        editor.apply()
        editor.commit()

        tvCoinMain.text = "${coins}"
    }


    /**
     * Called on every setBottom; setUpperBound(3) and showAfter(12) are handed to the library,
     * which decides when the prompt really appears.
     */
    fun showRate() {
        FiveStarsDialog(
            this,
            "https://play.google.com/store/apps/details?id=uz.thunder.munisarizayeva"
        )
            .setRateText("Munisa Rizayeva qo'shiqlari")
            .setTitle("Rate us")
            .setForceMode(false)
            .setUpperBound(3)
            .showAfter(12)

    }




    /**
     * Builds one MusicItem per index of musicnames, so musicians, musictime and images must have
     * at least as many entries.
     */
    fun populaterecyclerview() {

        for (i in 0 until MusicPlayerService.musicnames.size) {
            list.add(
                MusicItem(
                    MusicPlayerService.musicnames[i],
                    MusicPlayerService.musicians[i],
                    MusicPlayerService.musictime[i],
                    MusicPlayerService.images[i]
                )
            )
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Delivered on the main thread because setBottom touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEventMain) {
        setBottom()

    }

    /**
     * Only swaps the icon to play; the rotation of the bottom image is left as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageStop) {
        ic_pause_1.setImageResource(R.drawable.ic_play_button_1)
    }

    /**
     * Pulses the button and hands the action to the service; the bar changes only when a
     * MessageEventMain later arrives.
     */
    fun nextbtn() {
        YoYo.with(Techniques.Pulse).duration(700).playOn(ic_skip_main)
        val intent = Intent(this, MusicPlayerService::class.java)
        intent.putExtra("action", "next")
        startService(intent)
    }

    fun playbtn() {
        YoYo.with(Techniques.Pulse).duration(700).playOn(ic_pause_1)
        val intent = Intent(this, MusicPlayerService::class.java)
        intent.putExtra("action", "play")
        startService(intent)
    }

    /**
     * Reads the service's current index into the bar. Once adCounter reaches 6, every later redraw
     * calls showad until an ad actually shows and resets the counter, and resumes count as redraws
     * too.
     */
    fun setBottom() {
        tvBottomMainMusician.text = MusicPlayerService.musicians[MusicPlayerService.index]
        tvBottomMainMusic.text = MusicPlayerService.musicnames[MusicPlayerService.index]
        ivBottomMusician.setImageResource(MusicPlayerService.images[MusicPlayerService.index])
        animation()
        adCounter++
        if (adCounter >= 6) {
            showad()
        }

        showRate()
    }

    /**
     * Example trace: with networkType 0 and a loaded Facebook ad, that ad shows, coins rise by 100
     * and networkType becomes 1. The next call skips Facebook and shows Unity if it is ready, then
     * sets 0. If nothing shows, networkType ends at 0.
     */
    fun showad() {
        if (networkType == 0) {
            if (interstitialAd.isAdLoaded && !interstitialAd.isAdInvalidated) {
                interstitialAd.show()
                addCoin(100)
                adCounter = 0

                networkType = 1
                return

            }
        }

        // Unity is the fallback whether or not Facebook was tried.
        networkType=1

        if (networkType==1&&UnityAds.isReady(placementInterstitialId)) {
            UnityAds.show(this)
            addCoin(100)
            adCounter = 0
            // Asks for the next Unity ad so isReady can be true on a later call.
            UnityAds.load(placementInterstitialId)
            networkType = 0
            return
        }
        networkType=0


    }

    /**
     * playState 1 gives the pause icon and a spinning cover; any other value gives the play icon
     * and stops the spin. Any exception is swallowed, and the icon stays as it was.
     */
    fun animation() {

        try {
            if (MusicPlayerService.playState() == 1) {
                ic_pause_1.setImageResource(R.drawable.ic_pause_1)
                ivBottomMusician.startAnimation(
                    AnimationUtils.loadAnimation(
                        applicationContext,
                        R.anim.rotation
                    )
                )
            } else {
                ic_pause_1.setImageResource(R.drawable.ic_play_button_1)
                ivBottomMusician.clearAnimation()
            }
        } catch (e: Exception) {

        }
    }


    override fun onResume() {
        super.onResume()
        setBottom()
    }

    /**
     * Paired with onStop, so events reach this activity only while it is started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }


    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * adView is nullable because it is only created in facebookInterstitialAd.
     */
    override fun onDestroy() {
        if (adView != null) {
            adView!!.destroy()
        }
        interstitialAd.destroy()
        super.onDestroy()
    }

    /**
     * Shows whichever interstitial is ready before finishing; unlike showad, this grants no coins
     * and leaves adCounter unchanged.
     */
    override fun onBackPressed() {
        if (interstitialAd.isAdLoaded) {
            if (!interstitialAd.isAdInvalidated) {
                interstitialAd.show()
            }
         } else if (UnityAds.isReady(placementInterstitialId)) {
            UnityAds.show(this)
         }

        super.onBackPressed()
    }


    /**
     * Writes the current balance to the coinMunisa field of users/<phone>, where "000" means no
     * phone is stored. It runs only from onCreate, so coins earned later reach Firestore on a
     * later create. The empty listeners ignore the result, and Firestore update fails when the
     * document is missing.
     */
    fun updateCoinDatabase() {
        var phoneNo = sharedPreferences.getString("phone", "000")
        var coin = sharedPreferences.getInt("coin", 0)
        if (phoneNo != "000" && phoneNo != null) {
            val db = FirebaseFirestore.getInstance()
            val doc = db.collection("users").document(phoneNo)
            doc.update("coinMunisa", coin)
                .addOnSuccessListener { }
                .addOnFailureListener { }


        }
    }
}

/*
 * Mirrors MusicPlayerService in a full-screen dialog. Each button starts the service with an
 * action name, a drag on the seek bar calls seekTo directly, and the track's picture, names and
 * length come from the service's static arrays at its current index. While the dialog is started
 * it is subscribed to the default EventBus, where a new track, a progress tick or a stop redraws
 * it. onViewCreated first seeds the view from the service, since no event arrives before onStart.
 */
package uz.thunder.munisarizayeva

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import kotlinx.android.synthetic.main.fragment_music.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import uz.thunder.munisarizayeva.MusicPlayerService.MessageEvent
import uz.thunder.munisarizayeva.MusicPlayerService.MessageEventMain
import uz.thunder.munisarizayeva.MusicPlayerService.MessageStop

/**
 * Full-screen player. It only shows and controls what MusicPlayerService plays: opening it never
 * changes the track, whatever position the caller passes.
 */
class MusicFrag : DialogFragment() {

    companion object {
        fun display(fragmentManager: FragmentManager, position: Int) {
            MusicFrag().show(fragmentManager, "MusicFrag")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_NoActionBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_music, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ivFragPlay.setOnClickListener { send("play") }
        ivFragPrev.setOnClickListener { send("previous") }
        ivFragNext.setOnClickListener { send("next") }
        ivFragShuffle.setOnClickListener { send("shuffle") }
        ivFragRepeat.setOnClickListener { send("repeat") }
        sbFrag.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser filters out the listener calls caused by the progress events' own
                // setProgress, which would otherwise seek the player to where it already is on
                // every tick.
                if (fromUser) MusicPlayerService.seekTo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        setTrack(MusicPlayerService.duration())
        sbFrag.progress = MusicPlayerService.currentPosition()
    }

    fun send(action: String) {
        val intent = Intent(requireContext(), MusicPlayerService::class.java)
        intent.putExtra("action", action)
        requireContext().startService(intent)
    }

    fun setTrack(wholetime: Int) {
        // index must be in range for all four lookups, or this throws.
        val index = MusicPlayerService.index
        ivFragMusician.setImageResource(MusicPlayerService.images[index])
        tvFragMusic.text = MusicPlayerService.musicnames[index]
        tvFragMusician.text = MusicPlayerService.musicians[index]
        tvFragDuration.text = MusicPlayerService.musictime[index]
        // The value is in milliseconds, like progress and seekTo: MusicFragTest seeks to 65 000
        // and reads 01:05.
        sbFrag.max = wholetime
        // playState 1 means playing, so the button offers pause; any other value offers play.
        if (MusicPlayerService.playState() == 1) {
            ivFragPlay.setImageResource(R.drawable.ic_pause_1)
        } else {
            ivFragPlay.setImageResource(R.drawable.ic_play_button_1)
        }
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so views may be touched whichever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEventMain) {
        setTrack(event.wholetime)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        sbFrag.progress = event.progress
        tvFragTime.text = event.time
    }

    /**
     * Only the icon changes; the track and position shown stay as they were.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageStop) {
        ivFragPlay.setImageResource(R.drawable.ic_play_button_1)
    }

    override fun onStart() {
        super.onStart()
        // The dialog is subscribed only from onStart to onStop, so a stopped dialog's views are
        // never touched by an event.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }
}

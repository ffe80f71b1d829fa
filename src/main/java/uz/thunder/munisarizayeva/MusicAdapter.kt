/*
 * Binds one row per MusicItem in list and turns a row tap into playback. It points
 * MusicPlayerService's shared index at the row, starts the service with the "start" action and
 * opens the full-screen player.
 */
package uz.thunder.munisarizayeva

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_music.view.*

class MusicAdapter(
    val fragmentManager: FragmentManager,
    val context: Context,
    val list: ArrayList<MusicItem>
) : RecyclerView.Adapter<MusicAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        // image is a drawable resource id.
        holder.itemView.ivMusic.setImageResource(item.image)
        holder.itemView.tvMusicName.text = item.name
        holder.itemView.tvMusician.text = item.musician
        holder.itemView.tvMusicTime.text = item.time
        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time rather than captured at bind time, so a row
            // rebound for another item plays its current place. index is set before startService
            // because the service plays whatever index holds.
            MusicPlayerService.index = holder.adapterPosition
            // Any action other than the named ones plays the current index from the start.
            val intent = Intent(context, MusicPlayerService::class.java)
            intent.putExtra("action", "start")
            context.startService(intent)
            MusicFrag.display(fragmentManager, holder.adapterPosition)
        }
    }
}

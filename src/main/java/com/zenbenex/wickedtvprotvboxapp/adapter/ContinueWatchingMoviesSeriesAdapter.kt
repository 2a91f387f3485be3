package com.zenbenex.wickedtvprotvboxapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.zenbenex.wickedtvprotvboxapp.R
import com.zenbenex.wickedtvprotvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.zenbenex.wickedtvprotvboxapp.repository.MyCustomRepositoryClass
import com.zenbenex.wickedtvprotvboxapp.utils.Common
import kotlinx.coroutines.launch

// The continue-watching row; a long press on an item adds or removes it as a favourite.
class ContinueWatchingMoviesSeriesAdapter(val context: Context, val list: List<ContinueWatchingMoviesSeriesClass>) :
    RecyclerView.Adapter<ContinueWatchingMoviesSeriesAdapter.ViewHolder>() {

    val repo: MyCustomRepositoryClass? = Common.repo

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val ivFavorite: ImageView = view.findViewById(R.id.iv_favorite)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_continue_watching, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.tvName.text = item.name
        holder.ivFavorite.visibility = if (item.isFavourite) View.VISIBLE else View.GONE
        holder.itemView.setOnLongClickListener {
            val adapter = this
            val id = item.streamID ?: ""
            val pos = holder.bindingAdapterPosition
            val cat = item.categoryID ?: ""
            val name = item.name ?: ""
            (context as LifecycleOwner).lifecycleScope.launch {
                if (item.type == "series") {
                    if (item.isFavourite) removeSeriesFavouriteUi(holder, adapter, item, id, pos)
                    else addSeriesFavouriteUi(holder, adapter, item, id, pos, cat, name)
                } else if (!item.isFavourite) addMovieFavouriteUi(holder, adapter, item, id, pos, cat, name)
            }
            true
        }
    }
}

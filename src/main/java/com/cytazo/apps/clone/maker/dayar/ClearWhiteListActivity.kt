/*
 * Lists the apps returned by AppDao.loadWhiteList() and lets the user check or uncheck each one.
 * Each checkbox edits the map that its view holder got from AppGridStore.whiteListMap(). A checked
 * package is stored with the value true, and an unchecked one is removed from the map.
 * saveWhiteList() writes the map to PrefsHelper under "white_list" and passes its keys to
 * VActivityManager as the process white list. That save runs when the user leaves through the
 * toolbar up button or the back button.
 */
package com.cytazo.apps.clone.maker.dayar

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lody.virtual.client.ipc.VActivityManager
import com.cytazo.apps.clone.maker.dayar.bean.WhiteListItem
import com.cytazo.apps.clone.maker.dayar.db.AppDao
import com.cytazo.apps.clone.maker.dayar.util2.PrefsHelper
import kotlinx.android.synthetic.main.activity_clear_white_list.*
import java.io.File

class ClearWhiteListActivity : AppCompatActivity() {

    /**
     * Loaded once, when the activity is constructed, and never reloaded, so every row's position
     * indexes into this fixed list.
     */
    val items: MutableList<WhiteListItem> = AppDao.loadWhiteList().toMutableList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clear_white_list)

        title = getString(R.string.white_list)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        recycleView.adapter = WhiteListAdapter()
        recycleView.layoutManager = LinearLayoutManager(this)
    }

    fun saveWhiteList() {

        // Unchecked packages are removed rather than set to false, so the saved booleans normally
        // hold only checked entries.
        PrefsHelper.saveBooleans("white_list", AppGridStore.whiteListMap())

        // The keys are copied into a new list, so every key is sent whatever its Boolean value is.
        val plist = mutableListOf<String>().apply {
            addAll(AppGridStore.whiteListMap().keys)
        }
        VActivityManager.get().setProcessWhiteList(plist)

    }

    inner class WhiteListAdapter : RecyclerView.Adapter<WhiteListViewHolder>(){
        private val inflater = LayoutInflater.from(this@ClearWhiteListActivity)

        override fun onBindViewHolder(holder: WhiteListViewHolder, position: Int) {
            bindItem(holder, position)
        }

        override fun getItemCount(): Int{
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WhiteListViewHolder {
            return createHolder(parent, viewType)
        }

        fun bindItem(holder: WhiteListViewHolder, position: Int) {
            holder.bind(items[position])
        }

        fun createHolder(parent: ViewGroup, viewType: Int): WhiteListViewHolder {
            val itemView = inflater.inflate(R.layout.item_white_list, parent, false)

            // The holder keeps this map reference for its whole life, so every later checkbox
            // change writes into it.
            val whiteList = AppGridStore.whiteListMap()
            return WhiteListViewHolder(itemView, whiteList)
        }
    }

    class WhiteListViewHolder(itemView: View, val whiteList: HashMap<String, Boolean>)
        : RecyclerView.ViewHolder(itemView){

        private val iconView: ImageView = itemView.findViewById(R.id.icon)
        private val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
        private val nameView: TextView = itemView.findViewById(R.id.name)
        val whiteListTv: TextView = itemView.findViewById(R.id.tv_white_list)


        /**
         * Set by bind(), so reading it before the first bind throws.
         */
        lateinit var item : WhiteListItem

        fun bind(item: WhiteListItem) {
            this.item = item

            // A null or empty icon path shows the default icon directly. Any other path is loaded
            // as a file, with the default icon as both placeholder and error image.
            if (item.icon.isNullOrEmpty()) {
                iconView.setImageResource(R.mipmap.ic_icon_default)
            }else {
                Glide.with(App.instance).load(File(item.icon))
                        .apply(
                                RequestOptions.placeholderOf(R.mipmap.ic_icon_default)
                                        .error(R.mipmap.ic_icon_default)
                        ).into(iconView)
            }

            nameView.text = item.name

            // The listener must be replaced before isChecked is set. When a holder is recycled,
            // the old lambda still captures the previous item, and setting the state under it
            // would add or remove the previous package's entry.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    whiteListTv.visibility = View.VISIBLE
                    whiteList[item.packageName] = true
                } else {
                    whiteListTv.visibility = View.INVISIBLE
                    whiteList.remove(item.packageName)
                }
            }

            // If a row is listed but its package is absent from the map, it starts unchecked.
            checkBox.isChecked = whiteList.containsKey(item.packageName)

            // Setting isChecked to its current value does not fire the listener, so the label's
            // visibility has to be set here as well.
            if (checkBox.isChecked) {
                whiteListTv.visibility = View.VISIBLE
            } else {
                whiteListTv.visibility = View.INVISIBLE
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The list is saved before finish(), so the white list is pushed even though the
            // activity is closing.
            saveWhiteList()
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super.onBackPressed() has started finishing the activity, but still
        // within the same call, so the save is not skipped.
        saveWhiteList()
    }
}

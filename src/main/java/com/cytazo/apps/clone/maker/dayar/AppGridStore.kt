package com.cytazo.apps.clone.maker.dayar

import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import com.cytazo.apps.clone.maker.dayar.bean.AppItem
import com.cytazo.apps.clone.maker.dayar.bean.ItemWrapper
import com.cytazo.apps.clone.maker.dayar.bean.LocalAppInfo
import com.cytazo.apps.clone.maker.dayar.db.AppDao
import com.cytazo.apps.clone.maker.dayar.util2.PrefsHelper
import com.cytazo.apps.clone.maker.dayar.util2.StoragePaths
import com.cytazo.apps.clone.maker.dayar.view.grid.MoveResult
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import kotlin.math.min

/**
 * The clones shown in the grid, in sort order, and the clear white list. The grid keeps a
 * reference to items, so the list itself is only changed on the main thread.
 */
object AppGridStore {

    private const val itemsPerPage = 12

    val items = ArrayList<ItemWrapper>()

    /**
     * White-listed package -> true, as saved in the "white_list" preferences.
     */
    val apps = HashMap<String, Boolean>()

    lateinit var eventListener: AppEventListener
        private set

    private var changeListener: AppChangeListener? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    fun setEventListener(listener: AppEventListener) {
        eventListener = listener
    }

    fun setChangeListener(listener: AppChangeListener) {
        changeListener = listener
    }

    /**
     * Reloads the clones from the database and the saved white list. The white list is ready when
     * this returns; the grid takes the new items on the main thread.
     */
    fun refresh() {
        val loaded = AppDao.loadAllItems().map { ItemWrapper(it) }
        synchronized(apps) {
            apps.clear()
            for ((packageName, value) in PrefsHelper.getAll("white_list")) {
                if (value == true) apps[packageName] = true
            }
        }
        mainHandler.post {
            items.clear()
            items.addAll(loaded)
            changeListener?.onAppsChanged()
        }
    }

    fun whiteListMap(): HashMap<String, Boolean> = apps

    /**
     * The apps installed on the device that can be cloned: not system apps and not this app.
     */
    fun getLocalApps(): List<LocalAppInfo> {
        val pm = App.instance.packageManager
        return pm.getInstalledApplications(0)
            .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != App.instance.packageName }
            .map {
                LocalAppInfo(it.packageName, it.loadIcon(pm), it.sourceDir ?: "", it.loadLabel(pm).toString())
            }
            .sortedBy { it.appName }
    }

    /**
     * Adds the installed apps as clones: each gets its clone index (and user), the next sort
     * order and its package's saved icon file (one for all its clones, so the white list shows
     * the package once), then a database row and a cell at the end of the grid.
     */
    fun addApps(localApps: List<LocalAppInfo>) {
        for (localApp in localApps) {
            val appItem = AppItem(localApp)
            appItem.cloneIndex = AppManager.ensureUserFor(localApp.packageName)
            appItem.sortOrder = (items.maxOfOrNull { it.sortOrder } ?: -1) + 1
            appItem.iconPath = saveIcon(localApp.icon, "${localApp.packageName}.png")
            appItem.id = AppDao.insertApp(appItem)
            items.add(ItemWrapper(appItem))
        }
        changeListener?.onAppsChanged()
    }

    private fun saveIcon(icon: Drawable, fileName: String): String? {
        val width = if (icon.intrinsicWidth > 0) icon.intrinsicWidth else 96
        val height = if (icon.intrinsicHeight > 0) icon.intrinsicHeight else 96
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        icon.setBounds(0, 0, width, height)
        icon.draw(canvas)
        return try {
            val file = File(StoragePaths.saveImagePath, fileName)
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    fun updateName(id: Int, name: String) {
        AppDao.updateName(id, name)
    }

    /**
     * Called when a clone is uninstalled: its cell becomes a placeholder, and a page left with
     * placeholders only goes. The change listener removes the clone itself.
     */
    fun showItem(wrapper: ItemWrapper) {
        val appItem = wrapper.appItem
        wrapper.convertToPlaceholder()
        val start = items.indexOf(wrapper) / itemsPerPage * itemsPerPage
        val page = items.subList(start, min(start + itemsPerPage, items.size))
        val isPageChanged = page.all { it.isPlaceholder }
        if (isPageChanged) {
            page.clear()
        }
        changeListener?.onAppChanged(appItem, isPageChanged)
    }

    /**
     * Swaps two cells of a page, in the page's list, in the grid and in the database.
     */
    fun swapItems(from: Int, to: Int, pageList: List<ItemWrapper>, pageIndex: Int) {
        val first = pageList[from]
        val second = pageList[to]
        val sortOrder = first.sortOrder
        first.sortOrder = second.sortOrder
        second.sortOrder = sortOrder
        Collections.swap(pageList, from, to)
        Collections.swap(items, pageIndex * itemsPerPage + from, pageIndex * itemsPerPage + to)
        saveSortOrder(first)
        saveSortOrder(second)
    }

    /**
     * Moves a cell of a page to another position; the cells between shift by one and every
     * moved cell takes the sort order of the position it lands on.
     */
    fun moveItemAt(from: Int, to: Int, pageList: List<ItemWrapper>, pageIndex: Int): MoveResult? {
        if (from == to || from !in pageList.indices || to !in pageList.indices) return null
        val list = pageList as MutableList<ItemWrapper>
        val sortOrders = list.map { it.sortOrder }
        list.add(to, list.removeAt(from))
        val offset = pageIndex * itemsPerPage
        items.add(offset + to, items.removeAt(offset + from))
        for (i in min(from, to)..maxOf(from, to)) {
            list[i].sortOrder = sortOrders[i]
            saveSortOrder(list[i])
        }
        return MoveResult(from, to)
    }

    private fun saveSortOrder(wrapper: ItemWrapper) {
        if (wrapper.isAppItem) {
            AppDao.updateSortOrder(wrapper.id, wrapper.sortOrder)
        }
    }

    fun addShortcut(appItem: AppItem) {
        eventListener.onShortcut(appItem)
    }

    fun renameApp(appItem: AppItem, page: Int) {
        eventListener.onRename(appItem, page)
    }

    interface AppEventListener {
        fun onRename(appItem: AppItem, page: Int)
        fun onShortcut(appItem: AppItem)
        fun onItemClick(page: Int, parent: AdapterView<*>, itemView: View, position: Int)
        fun onItemLongClick(page: Int, parent: AdapterView<*>, itemView: View, position: Int)
    }

    interface AppChangeListener {
        fun onAppsChanged()
        fun onAppChanged(appItem: AppItem, isPageChanged: Boolean)
    }
}

/*
 * Full-screen picker listing local apps in a four-column grid, with a title showing the selected
 * and total counts. Views, adapter and listeners are all set up in the constructor, so the dialog
 * is ready before show. Selection lives in each LocalAppInfo's checked flag. The positive button
 * passes checked apps to the SelectListener, while the negative button and back clear all flags
 * and dismiss. setWaiting shows a wait layout and blocks touches, back and outside cancel.
 */
package com.cytazo.apps.clone.maker.dayar.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.cytazo.apps.clone.maker.dayar.App
import com.cytazo.apps.clone.maker.dayar.AppGridStore
import com.cytazo.apps.clone.maker.dayar.R
import com.cytazo.apps.clone.maker.dayar.adapter.AppListAdapter
import com.cytazo.apps.clone.maker.dayar.adapter.CheckStateListener
import com.cytazo.apps.clone.maker.dayar.bean.LocalAppInfo
import com.cytazo.apps.clone.maker.dayar.util2.DimensionUtils

class SelectAppDialog(context: Context) : FullScreenDialog(context) {
    private lateinit var recycleView:RecyclerView
    private lateinit var waitLayout:ViewGroup
    private lateinit var buttonsLayout:ViewGroup
    private lateinit var positiveButton:Button
    private lateinit var negativeButton:Button
    private lateinit var titleView:TextView
    /**
     * Must be set through setSelectListener before a positive click with apps checked, or the
     * lateinit access throws.
     */
    private lateinit var selectListener: SelectListener
    private lateinit var adapter:AppListAdapter
    lateinit var localApps:List<LocalAppInfo>
    private var selectedCount=0
    private var totalCount=0
    private var waiting=false
    companion object {
        /**
         * 100 dp in pixels, computed once from the application context when the companion is first
         * used.
         */
        val itemWidth:Int=DimensionUtils.dpToPx(App.instance.applicationContext,100f)

        /**
         * The full-screen dialog's content starts below the status bar.
         */
        fun getTopPadding():Int=DimensionUtils.getStatusBarHeight(false)
    }
    init {
        // Runs during construction, so setContentView and the view lookups happen before onCreate.
        initViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
    }

    override fun onBackPressed() {
        if(!waiting) {
            // Set before dismissing so dispatchTouchEvent swallows any touch during the dismiss; a
            // second back press is ignored.
            waiting=true
            localApps.forEach {
                it.checked=false
            }
            dismiss()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if(waiting){
            // Consuming the event keeps it from every view, the buttons included.
            return true
        }else{
            return super.dispatchTouchEvent(ev)
        }
    }

    fun setWaiting(wait:Boolean){
        // The flag changes only while showing, but the wait layout and cancel settings change
        // regardless; passing false leaves the wait layout visible and the dialog non-cancelable.
        if(isShowing)
            waiting=wait
        if(wait){
            waitLayout.visibility=View.VISIBLE
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
    }

    fun initViews(){
        setContentView(R.layout.dialog_add_app)
        recycleView=findViewById(R.id.recycleView)
        positiveButton=findViewById(R.id.btn_positive)
        negativeButton=findViewById(R.id.btn_negative)
        titleView=findViewById(R.id.tv_dialog_title)
        waitLayout=findViewById(R.id.ll_waiting)
        buttonsLayout=findViewById(R.id.ll_buttons)
        //初始化列表
        localApps=AppGridStore.getLocalApps()
        adapter= AppListAdapter(context, localApps)
        adapter.setCheckStateListener(object : CheckStateListener {
            override fun onCheckStateChanged(check: Boolean, position: Int) {
                // E.g. 2 of 12 checked and one more ticked: the count becomes 3 and the title is
                // built from arguments 3 and 12.
                selectedCount = if(check) selectedCount+1 else selectedCount-1
                titleView.text=context.getString(R.string.select_app_count,selectedCount,totalCount)
            }
        })
        recycleView.adapter=adapter
        recycleView.layoutManager=GridLayoutManager(context,4)//每行4个
        //加分割线
        recycleView.addItemDecoration(GridDividerDecoration(context,
            DimensionUtils.dpToPx(context,0.5f),Color.parseColor("#ECECEC")))
        //初始化按钮点击事件
        negativeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                localApps.forEach {
                    it.checked=false
                }
                dismiss()
            }
        })
        positiveButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                val selectedApps=localApps.filter { app-> app.checked }
                // With nothing checked the dialog just closes; otherwise it stays open, and only
                // the passed apps' flags are cleared after the listener returns.
                if(selectedApps.isEmpty()){
                    dismiss()
                    return
                } else{
                    selectListener.onAppsSelected(selectedApps)
                    selectedApps.forEach { app->app.checked=false }
                }
            }
        })
        //初始化标题
        totalCount=localApps.size
        // Counts items already checked at build time, so flags left set elsewhere show up as
        // preselected.
        selectedCount=localApps.filter { app->app.checked }.count()
        titleView.text= context.getString(R.string.select_app_count,selectedCount,totalCount)
    }

    fun setSelectListener(listener:SelectListener){
        selectListener=listener
    }

    interface SelectListener{
        fun onAppsSelected(apps:List<LocalAppInfo>)
    }
}

/*
 * Custom FrameLayout that builds its own child tree in code: an inner FrameLayout, top-padded by
 * SelectAppDialog's top padding, holding a flat FloatingActionButton. Every constructor runs
 * setupViews, so the tree exists whether the view is inflated or created directly.
 */
package com.cytazo.apps.clone.maker.dayar.dialog.costom

import android.content.Context
import android.support.design.widget.FloatingActionButton
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cytazo.apps.clone.maker.dayar.dialog.SelectAppDialog

class FilterView : FrameLayout {
    internal lateinit var fl: FrameLayout
    internal lateinit var fab: FloatingActionButton

    constructor(context: Context) : super(context) {
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupViews()
    }

    /**
     * Each call nests another layer and replaces fl and fab.
     */
    fun setupViews() {
        fl = FrameLayout(context)
        fl.setPadding(0, SelectAppDialog.getTopPadding(), 0, 0)
        fl.tag = ""
        fab = FloatingActionButton(context)
        fab.setTag("")
        fab.setCompatElevation(0f)
        fl.addView(fab)
        addView(fl)
    }
}

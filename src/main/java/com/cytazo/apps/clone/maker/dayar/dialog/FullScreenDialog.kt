/*
 * Base for full-screen dialogs: it applies the add_dialog style and, once the window exists in
 * onCreate, stretches it to match the parent in both directions.
 */
package com.cytazo.apps.clone.maker.dayar.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.cytazo.apps.clone.maker.dayar.R

/**
 * 定义一个全屏的对话框
 */
open class FullScreenDialog(context: Context) : Dialog(context, R.style.add_dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
    }
}

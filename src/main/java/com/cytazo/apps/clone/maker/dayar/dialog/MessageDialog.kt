/*
 * Full-screen message dialog whose setters each look up their view by id when called and then fill
 * it in: title, message, button listeners, negative-button visibility and an app icon. It never
 * sets a content view itself, so a layout holding these ids must be in place before any setter
 * runs.
 */
package com.cytazo.apps.clone.maker.dayar.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cytazo.apps.clone.maker.dayar.App
import com.cytazo.apps.clone.maker.dayar.R
import com.cytazo.apps.clone.maker.dayar.bean.AppItem
import java.io.File

open class MessageDialog(context: Context): FullScreenDialog(context) {
    private lateinit var titleView:TextView
    private lateinit var messageView:TextView
    private lateinit var iconView:ImageView
    private lateinit var positiveButton:Button
    private lateinit var negativeButton:Button

    fun showTitle(title:String){
        titleView=findViewById(R.id.title)
        titleView.text=title
    }

    fun showMessage(message:String){
        messageView=findViewById(R.id.message)
        messageView.text=message
    }

    fun setPositiveClickListener(listener: View.OnClickListener){
        positiveButton=findViewById(R.id.btn_positive)
        positiveButton.setOnClickListener(listener)
    }

    fun hideNegativeButton(){
        negativeButton=findViewById(R.id.btn_negative)
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        negativeButton.visibility=View.INVISIBLE
    }

    fun setNegativeClickListener(listener: View.OnClickListener){
        negativeButton=findViewById(R.id.btn_negative)
        negativeButton.setOnClickListener(listener)
    }

    fun showIcon(appItem:AppItem){
        iconView=findViewById(R.id.icon)
        // A loaded drawable wins; otherwise a non-empty file path is loaded through Glide, and
        // with neither the default icon is set.
        if(appItem.icon!=null){
            iconView.setImageDrawable(appItem.icon)
        }else if(appItem.iconPath != null && appItem.iconPath!!.isNotEmpty()){
            val options= RequestOptions
                .placeholderOf(R.mipmap.ic_icon_default)
                .error(R.mipmap.ic_icon_default)
            // Bound to the application's lifecycle rather than the dialog's; the default icon
            // shows while loading and if the file cannot be loaded.
            Glide.with(App.instance)
                .load(File(appItem.iconPath))
                .apply(options)
                .into(iconView)
        }else{
            iconView.setImageResource(R.mipmap.ic_icon_default)
        }
    }
}

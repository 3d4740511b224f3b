package com.cytazo.apps.clone.maker.dayar.market

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens this app's page in the app store, or on the store's web site when no store app is there.
 */
object MarketOpener {

    fun openMarket(context: Context) {
        val packageName = context.packageName
        try {
            context.startActivity(viewIntent(context, "market://details?id=$packageName"))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(viewIntent(context, "https://play.google.com/store/apps/details?id=$packageName"))
        }
    }

    private fun viewIntent(context: Context, uri: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }
}

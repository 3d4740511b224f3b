/*
 * Shows a Toast from any Context, short by default, or long with Toast.LENGTH_LONG.
 */
package com.cytazo.apps.clone.maker.dayar.util

import android.content.Context
import android.widget.Toast

fun Context.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

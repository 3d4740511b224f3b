/*
 * Receives a row's new checked state and its list position.
 */
package com.cytazo.apps.clone.maker.dayar.adapter

interface CheckStateListener {
    fun onCheckStateChanged(isChecked: Boolean, position: Int)
}

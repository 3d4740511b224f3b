/*
 * Callback contract with one hook for completion and one for cancellation.
 */
package com.cytazo.apps.clone.maker.dayar

interface ActionCallback {

    fun onCompleted()
    fun onCancelled()
}

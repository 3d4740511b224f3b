/*
 * Adapts a Kotlin lambda to Runnable so it can be handed to an Executor.
 */
package com.cytazo.apps.clone.maker.dayar.util2

internal class RunnableAction(private val action: () -> Unit) : Runnable {

    override fun run() {
        action()
    }
}

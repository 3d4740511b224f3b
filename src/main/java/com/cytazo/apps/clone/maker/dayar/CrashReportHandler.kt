/*
 * Forwards uncaught exceptions from VirtualCore to Crashlytics as logged exceptions, ignoring the
 * thread argument.
 */
package com.cytazo.apps.clone.maker.dayar

import com.crashlytics.android.Crashlytics
import com.lody.virtual.client.core.CrashHandler

object CrashReportHandler : CrashHandler {

    override fun handleUncaughtException(thread: Thread?, throwable: Throwable?) {
        Crashlytics.logException(throwable)
    }
}

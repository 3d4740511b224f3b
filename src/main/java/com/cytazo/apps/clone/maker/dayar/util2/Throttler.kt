package com.cytazo.apps.clone.maker.dayar.util2

import android.os.SystemClock

object Throttler {
  private var lastRunTime = 0L

  // Runs the block at most once per second.
  fun runThrottled(block: () -> Unit) {
    if (SystemClock.uptimeMillis() - lastRunTime > 1000) {
      lastRunTime = SystemClock.uptimeMillis()
      block()
    }
  }
}

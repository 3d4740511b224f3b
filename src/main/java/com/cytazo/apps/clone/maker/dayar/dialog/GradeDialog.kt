/*
 * Rating prompt on MessageDialog: the positive button opens the market and dismisses, close and
 * negative just dismiss, and creation records via RatePromptHelper that the prompt was shown.
 */
package com.cytazo.apps.clone.maker.dayar.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import com.cytazo.apps.clone.maker.dayar.R
import com.cytazo.apps.clone.maker.dayar.market.MarketOpener

class GradeDialog(context: Context) : MessageDialog(context) {

  init {
    setContentView(R.layout.dialog_grade)
    findViewById<View>(R.id.close).setOnClickListener { dismiss() }
    setPositiveClickListener(View.OnClickListener {
      MarketOpener.openMarket(context)
      dismiss()
    })
    setNegativeClickListener(View.OnClickListener {
      dismiss()
    })
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Runs in onCreate, so the mark happens on first show rather than at construction.
    RatePromptHelper.markRatingShown()
  }
}

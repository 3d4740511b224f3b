/*
 * MessageDialog that only sets the prompt_dialog layout at construction.
 */
package com.cytazo.apps.clone.maker.dayar.dialog

import android.content.Context
import com.cytazo.apps.clone.maker.dayar.R

class PromptDialog(context: Context) : MessageDialog(context) {

  init {
    setContentView(R.layout.prompt_dialog)
  }
}

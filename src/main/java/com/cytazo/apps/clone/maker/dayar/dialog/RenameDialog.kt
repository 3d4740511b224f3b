/*
 * MessageDialog with the rename layout that exposes its text field to callers.
 */
package com.cytazo.apps.clone.maker.dayar.dialog

import android.content.Context
import android.widget.EditText
import com.cytazo.apps.clone.maker.dayar.R

class RenameDialog(context: Context) : MessageDialog(context) {
  val editText: EditText

  init {
    setContentView(R.layout.dialog_rename)
    // Needs the layout set first, and edit_text must exist in it.
    editText = findViewById(R.id.edit_text)
  }
}

// Stands in for the bundle library's EasyBikeDialog (com.cytavel.bundlelibrary.business.dialog): a dialog
// showing either a custom view or a message with positive/negative buttons.
package com.cytavel.bundlelibrary.business.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class EasyBikeDialog(context: Context) : Dialog(context) {

    fun setDialogWidth(width: Int) {
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    class Builder(private val context: Context?) {
        private var cancelable = true
        private var contentView: View? = null
        private var message: String? = null
        private val buttons = ArrayList<Triple<Int, String, (Dialog, Int) -> Unit>>()

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setContentView(view: View) = apply { contentView = view }

        fun setMessage(message: String) = apply { this.message = message }

        fun setPositiveButton(text: String, listener: (Dialog, Int) -> Unit) =
            apply { buttons.add(Triple(DialogInterface.BUTTON_POSITIVE, text, listener)) }

        fun setNegativeButton(text: String, listener: (Dialog, Int) -> Unit) =
            apply { buttons.add(Triple(DialogInterface.BUTTON_NEGATIVE, text, listener)) }

        fun create(): EasyBikeDialog {
            val ctx = context!!
            val dialog = EasyBikeDialog(ctx)
            dialog.setCancelable(cancelable)
            dialog.setContentView(contentView ?: LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(ctx).apply { text = message })
                val row = LinearLayout(ctx)
                buttons.sortedBy { it.first }.forEach { (which, label, listener) ->
                    row.addView(Button(ctx).apply {
                        text = label
                        setOnClickListener {
                            listener(dialog, which)
                            dialog.dismiss()
                        }
                    })
                }
                addView(row)
            })
            return dialog
        }
    }
}

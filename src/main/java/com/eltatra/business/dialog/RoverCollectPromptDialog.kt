package com.eltatra.business.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.hello.rover.R
import com.eltatra.business.map.RoverMapDetailActivity

/**
 * Shown after a collect. The confirm button runs onConfirm if given, else opens the user's own
 * map (mapId, channel "my"); both buttons dismiss.
 */
class RoverCollectPromptDialog(context: Context) : Dialog(context) {

    fun setupContent(
        layoutRes: Int,
        mapId: String?,
        title: String? = null,
        onConfirm: (() -> Unit)? = null
    ): RoverCollectPromptDialog {
        setContentView(layoutRes)
        title?.let { findViewById<TextView>(R.id.collect_prompt_title)!!.text = it }
        findViewById<View>(R.id.collect_prompt_confirm)!!.setOnClickListener {
            if (onConfirm != null) onConfirm() else RoverMapDetailActivity.openMap(context, mapId ?: "", "my")
            dismiss()
        }
        findViewById<View>(R.id.collect_prompt_close)!!.setOnClickListener { dismiss() }
        return this
    }

    fun setContent(layoutRes: Int, mapId: String?, title: String?, onConfirm: (() -> Unit)?) =
        setupContent(layoutRes, mapId, title, onConfirm)

    fun showPrompt() {
        show()
    }
}

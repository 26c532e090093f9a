package com.eltatra.business.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.hello.rover.R
import com.eltatra.business.map.RoverMapDetailActivity

/**
 * Shown after a collect; both buttons dismiss it.
 */
class RoverCollectPromptDialog(context: Context) : Dialog(context) {

    /** The confirm link opens the user's own map (mapId, channel "my"), then runs onConfirm; no map id, no link. */
    fun setupContent(
        layoutRes: Int,
        mapId: String?,
        title: String? = null,
        onConfirm: (() -> Unit)? = null
    ) = setContent(layoutRes, mapId, title, if (mapId.isNullOrEmpty()) null else {
        {
            RoverMapDetailActivity.openMap(context, mapId, "my")
            onConfirm?.invoke()
        }
    })

    /** The confirm link runs onConfirm; without it there is no link. */
    fun setContent(layoutRes: Int, mapId: String?, title: String?, onConfirm: (() -> Unit)?): RoverCollectPromptDialog {
        setContentView(layoutRes)
        title?.let { findViewById<TextView>(R.id.collect_prompt_title)!!.text = it }
        findViewById<View>(R.id.collect_prompt_confirm)!!.apply {
            visibility = if (onConfirm == null) View.GONE else View.VISIBLE
            setOnClickListener {
                onConfirm?.invoke()
                dismiss()
            }
        }
        findViewById<View>(R.id.collect_prompt_close)!!.setOnClickListener { dismiss() }
        return this
    }

    fun showPrompt() {
        show()
    }
}

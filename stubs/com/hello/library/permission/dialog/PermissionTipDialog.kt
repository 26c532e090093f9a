// Stand-in for the permission tip dialog of the com.hello.library permission module: an alert that explains why a
// permission is asked for, with a confirm button and a cancel button that gets the dialog.
package com.hello.library.permission.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

object PermissionTipDialog {
    @JvmStatic
    fun show(activity: Activity, title: String, message: String, onConfirm: () -> Unit, onCancel: (Dialog?) -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("去开启") { _, _ -> onConfirm() }
            .setNegativeButton("取消") { d, _ -> onCancel(d as? Dialog) }
            .show()
    }
}

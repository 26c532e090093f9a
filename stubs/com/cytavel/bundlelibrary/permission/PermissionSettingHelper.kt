// Stands in for the bundle library's PermissionSettingHelper (com.cytavel.bundlelibrary.permission): after
// a confirm dialog naming the denied permissions it opens the app's settings page; either way it calls back.
package com.cytavel.bundlelibrary.permission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog

object PermissionSettingHelper {
    @JvmStatic
    fun showSettingDialog(context: Context?, denied: List<String>?, callback: () -> Unit) {
        if (context == null) {
            callback()
            return
        }
        val names = denied.orEmpty().joinToString("\n") { it.substringAfterLast('.') }
        EasyBikeDialog.Builder(context)
            .setMessage("请在设置中开启权限:\n$names")
            .setPositiveButton("去设置") { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                callback()
            }
            .setNegativeButton("取消") { _, _ -> callback() }
            .create().show()
    }
}

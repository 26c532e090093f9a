// Stands in for the home page router protocol (com.cytavel.routerprotocol): a module registers its home tab.
package com.cytavel.routerprotocol.service.homepage

import android.content.Context

interface HomeTabRegisterService {
    fun registerPageTab(context: Context?)

    fun registerTabBasicInfo(context: Context?)
}

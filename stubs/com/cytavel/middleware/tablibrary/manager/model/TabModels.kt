// Stands in for the tab library's models (com.cytavel.middleware.tablibrary.manager.model).
package com.cytavel.middleware.tablibrary.manager.model

class TabItemStyle {
    var tintColor: Int = 0
    var text: String = ""
    var textSize: Int = 0
    var imageRes: Int = 0
}

class TabInfo {
    var position: Int = 0
    var tag: String? = null
    var tabSelected: TabItemStyle = TabItemStyle()
    var tabUnselected: TabItemStyle = TabItemStyle()
}

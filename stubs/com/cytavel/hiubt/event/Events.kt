// Stands in for the tracking library's events (com.cytavel.hiubt.event): page view in/out with a
// category and a page name.
package com.cytavel.hiubt.event

abstract class UbtEvent(val category: String, val page: String) {
    override fun toString(): String = "${javaClass.simpleName}($category, $page)"
}

class PageViewEvent(category: String, page: String) : UbtEvent(category, page)

class PageViewOutEvent(category: String, page: String) : UbtEvent(category, page)

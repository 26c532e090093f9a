/*
 * Counts below 10000 stay as plain digits; larger ones become tenths of 万, e.g. 12345 gives
 * "1.2万".
 */
package com.eltatra.support.scope.util

import java.util.Locale

object CountFormatter {
    fun format(count: Int): String =
        if (count < 10000) count.toString() else String.format(Locale.US, "%.1f万", count / 10000.0)
}

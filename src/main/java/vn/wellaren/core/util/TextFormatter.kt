/*
 * Turns any value into log text. Null gives the default, streams and readers are read to the end,
 * collections and arrays are joined with ", ", and anything else uses toString.
 */
package vn.wellaren.core.util

import java.io.InputStream
import java.io.Reader

internal object TextFormatter {

    internal fun Any?.toText(def: String = ""): String =
        when (this) {
            null -> def
            is InputStream -> bufferedReader().readText()
            is Reader -> readText()
            is Collection<*> -> joinWith(", ", this)
            is Array<*> -> asList().toText()
            else -> toString()
        }

    private fun <T> joinWith(delimiter: String, collection: Collection<T>?): String {
        val sb = StringBuilder()
        // The first element is appended even if blank. Later ones are added only when their text
        // has a non-whitespace character, so ["a", " ", "b"] gives "a, b".
        if (collection != null && !collection.isEmpty()) {
            val iterator = collection.iterator()
            sb.append(iterator.next().toText())
            while (iterator.hasNext()) {
                val element = iterator.next()!!
                if (element.isNotBlank()) {
                    sb.append(delimiter).append(element.toText())
                }
            }
        }
        return sb.toString()
    }

    private fun Any.isNotBlank(): Boolean =
        !this.toText().trim { it <= ' ' }.isEmpty()
}

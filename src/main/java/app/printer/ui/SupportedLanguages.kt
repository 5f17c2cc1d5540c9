/*
 * Holds six language codes, added in this order: en, ja, fr, it, de, es.
 */
package app.printer.ui

object SupportedLanguages {
    val supportedLanguages = object : ArrayList<String>() {
    }.apply {
        add("en")
        add("ja")
        add("fr")
        add("it")
        add("de")
        add("es")
    }
}

/*
 * A read and write pair for whether something is shown.
 */
package app.printer.flow

interface Visibility {
  fun isVisible(): Boolean

  fun setVisible(visible: Boolean)
}

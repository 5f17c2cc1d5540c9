/*
 * Click callback that reports the opposite of the captured checked value.
 */
package app.calsatix

class ToggleCheckedAction(val onCheckedChange:(Boolean)->Unit, val checked:Boolean):()->Unit {
    override fun invoke() {
        onCheckedChange(!checked)
    }
}

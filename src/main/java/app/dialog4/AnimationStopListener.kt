/*
 * Button listener that stops the dialog's frame animation and then posts a null value to signal53
 * of the view model.
 */
package app.dialog4

import android.content.DialogInterface
import android.graphics.drawable.AnimationDrawable
import app.viewmodel2.ChatbotSignals

class AnimationStopListener(private val animation: AnimationDrawable, private val viewModel: ChatbotSignals): DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        animation.stop()

        viewModel.signal53.postValue(null)
    }
}

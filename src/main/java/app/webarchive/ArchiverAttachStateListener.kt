/*
 * Mirrors the view's window attachment into the archiver's attached flag: true on attach, false on
 * detach.
 */
package app.webarchive

import android.view.View

internal class ArchiverAttachStateListener(
    private val archiver: MhtmlArchiver
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(v: View) {
        archiver.attached = true
    }

    override fun onViewDetachedFromWindow(v: View) {
        archiver.attached = false
    }
}

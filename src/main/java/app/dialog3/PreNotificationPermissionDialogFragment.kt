/*
 * Shows the app's own explanation dialog before the OS notification permission request, built in
 * Compose inside a ComposeView. onCreateView composes PrePermissionDialogContent, which calls
 * showPrePermissionContent with onCloseAction, which then draws prePermissionContent: a bold
 * message, a full-width image and an OK button. onCloseAction is read when the content is
 * composed, so it must be assigned before the dialog is shown. onStart then limits the window
 * width to 312dp.
 */
package app.dialog3

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.Image
import app.calsatix.BoldTextButton
import app.calsatix.dpToSp
import app.printer.select2.NonCancelableDialogFragment

/**
 * OSのプッシュ通知許可取得ダイアログ前にアプリ独自の説明ダイアログを表示する説明ダイアログ。
 */
class PreNotificationPermissionDialogFragment : NonCancelableDialogFragment() {

    /**
     * Run by the OK button. The default is a no-op, so pressing OK has no effect until a caller
     * assigns an action.
     */
    var onCloseAction: () -> Unit = { }

    /**
     * Entry point used by PrePermissionDialogContent; it draws the content with this fragment as
     * its owner.
     */
    @Preview
    @Composable
    fun showPrePermissionContent(onNext: () -> Unit) {
        prePermissionContent(this, onNext)
    }

    /**
     * Lays out the message, the image and a right-aligned OK button in a centred column; onNext is
     * the button's only action.
     */
    @Composable
    fun prePermissionContent(fragment: PreNotificationPermissionDialogFragment, onNext: () -> Unit) {
        // Used as padding around the column and above both the image and the button.
        val dialogWidth = 16.dp
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(dialogWidth),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The font size comes from a dimen resource, read as a dp value and converted with
            // dpToSp.
            Text(
                text = stringResource(R.string.pre_notification_permission_content),
                modifier = Modifier.padding(top = 8.dp),
                fontSize = dimensionResource(R.dimen.consenting_dialog_message_text_font_size).value.dpToSp(),
                fontWeight = FontWeight.Bold
            )
            // The image is decorative, so it has no content description; FillWidth scales it to
            // the dialog width and keeps its aspect ratio.
            Image(
                painter = painterResource(R.drawable.img_data_collection),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = dialogWidth),
                contentScale = ContentScale.FillWidth
            )
            // End arrangement pushes the single OK button to the right edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                BoldTextButton(
                    text = stringResource(R.string.button_ok),
                    fontSize = dimensionResource(R.dimen.consenting_dialog_button_text_font_size).value.dpToSp(),
                    paddingValues = PaddingValues(top = dialogWidth),
                    onClick = onNext
                )
            }
        }
    }

    /**
     * Builds the dialog body in Compose instead of a layout file, with the activity as the view's
     * context.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireActivity()).apply {
            // Disposes the composition when the view tree's lifecycle owner is destroyed, not when
            // the view is detached from its window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MaterialTheme {
                    PrePermissionDialogContent(fragment = this@PreNotificationPermissionDialogFragment)
                }
            }
        }
    }

    /**
     * After super.onStart the dialog is showing, so its window can be resized. The width is
     * converted from dp to pixels; for example, at density 2.75 it is 312 × 2.75 = 858 px. The
     * height wraps the content.
     */
    override fun onStart() {
        super.onStart()
        // レイアウトサイズを適用。幅は312dpに制限。
        val width = (312 * resources.displayMetrics.density).toInt()
        dialog?.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

}

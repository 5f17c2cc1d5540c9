/*
 * Builds the app's modal dialogs in Compose: a confirm surface, alert dialogs with one or two
 * custom buttons, an OK message box and a blocking progress spinner. Each alert variant remembers
 * an open flag that starts true, shows its AlertDialog only while the flag holds, and passes the
 * flag to its button objects so they can clear it. Back presses and outside taps do nothing
 * through onDismissRequest, so only the buttons or the caller close a dialog.
 */
package app.calsatix

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import app.R

/**
 * The content object is built and then invoked at once, with its arguments reordered as first
 * label, first handler, second label, second handler.
 */
@Composable
fun ConfirmDialog(
    message: String, firstButtonLabel: String, secondButtonLabel: String,
    firstHandler: () -> Unit, secondHandler: () -> Unit
) {
    Surface {
        ConfirmDialogContent(message, firstButtonLabel, firstHandler, secondButtonLabel, secondHandler)()
    }
}

/**
 * The right button fills the confirmButton slot and the left one fills dismissButton, each paired
 * with its own click handler and the shared open flag.
 */
@Composable
fun TwoButtonAlertDialog(
    buttonLeft: @Composable () -> Unit,
    buttonRight: @Composable () -> Unit,
    text: String,
    onLeftClick: () -> Unit,
    onRightClick: () -> Unit
) {
    // The dialog stays visible until one of its buttons closes it.
    val openDialog = remember { mutableStateOf(true) }
    // Once the flag is false nothing is drawn; the remembered flag belongs to this call site, so
    // the dialog stays hidden until the caller removes it and composes it again.
    if (openDialog.value) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = { DialogButtonContent(onRightClick, openDialog, buttonRight)() },
            modifier = Modifier.padding(16.dp),
            dismissButton = {
                DialogButtonLambda(onLeftClick, openDialog, buttonLeft)()
            },
            title = null,
            text = { Text(text = text, color = colorResource(id = R.color.white)) })
    }
}

/**
 * One-button form of the two-button dialog, with no dismiss slot.
 */
@Composable
fun CustomButtonAlertDialog(
    button: @Composable () -> Unit,
    text: String,
    onOkClick: () -> Unit
) {
    val openDialog = remember { mutableStateOf(true) }
    if (openDialog.value) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = { DialogButtonContent(onOkClick, openDialog, button)() },
            modifier = Modifier.padding(16.dp),
            dismissButton = null,
            title = null,
            text = { Text(text = text, color = colorResource(id = R.color.white)) })
    }
}

@Composable
fun OkMessageDialog(text: String, onOkClick: () -> Unit) {
    val openDialog = remember { mutableStateOf(true) }
    if (openDialog.value) {
        // remember keyed on onOkClick keeps a single OkClickAction across recompositions and
        // builds a new one only when a different handler is passed.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                val onokClick = remember(onOkClick) { OkClickAction(onOkClick, openDialog) }
                TextButton(
                    onClick = onokClick,
                    content = { Text(text = stringResource(id = R.string.ok)) }
                )
            },
            modifier = Modifier.padding(16.dp),
            dismissButton = null,
            title = null,
            text = { Text(text = text, color = colorResource(id = R.color.white)) })
    }
}

/**
 * It cannot be dismissed by back press or outside tap, so it stays up until the caller stops
 * composing it.
 */
@Composable
fun ProgressDialog(text: String) {
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        // The card is white, so the message is drawn in black, unlike the white text of the alert
        // dialogs.
        Row(
            Modifier.wrapContentWidth().wrapContentHeight()
                .background(Color.White, RoundedCornerShape(8.dp)).padding(16.dp),
            Arrangement.Center, Alignment.CenterVertically
        ) {
            CircularProgressIndicator(
                Modifier.size(32.dp),
                color = colorResource(id = R.color.primary)
            )
            Spacer(Modifier.width(16.dp))
            Text(text = text, color = Color.Black)
        }
    }
}

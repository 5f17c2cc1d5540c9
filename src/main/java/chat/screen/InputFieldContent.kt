/*
 * Builds the chat input area: a text field and a send button in one row, with supportText
 * right-aligned beneath them. The text lives in the shared inputState, which the field reads and,
 * through TextLimitHandler, writes; the send button hands the same state and onSubmit to
 * SanitizeAndSubmitAction. The class is invoked like a composable function, so it must be called
 * from inside composition.
 */
package chat.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.IconButton
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.calsatix.dpToSp
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * focusRequester may be null, in which case the field is shown without any focus control attached.
 */
class InputFieldContent(
    val supportText: String,
    val inputState: MutableState<String>,
    val onSubmit: SendMessageLambda,
    val focusRequester: FocusRequester?,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier =
                Modifier.padding(
                    start = 16.dp,
                    top = 8.dp,
                    end = 16.dp,
                    bottom = 0.dp,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Reading inputState here means any change to the text recomposes this row and
                // re-evaluates isValidText.
                val v = inputState.value
                // Sendable only if something other than blanks remains after stripping the filtered characters
                val isValidText = v.isNotBlank() && controlCharRegex.replace(inputState.value, "").isNotBlank()
                // weight(1f) gives the field all width left after the button and the 16dp gap,
                // heightIn keeps it at least 56dp tall, and a focusRequester is attached only when
                // one was given.
                val inputModifier =
                    Modifier
                        .weight(1f)
                        .heightIn(min = 56.dp)
                        .let { m -> focusRequester?.let { m.focusRequester(it) } ?: m }

                // One color serves both focused and unfocused borders, so gaining focus does not
                // change the outline.
                val inputFieldBorder = colorResource(id = R.color.color_838486)

                // Edits go through TextLimitHandler, remembered per inputState, so a new handler
                // is built only when a different state object is passed. The field shows between
                // one and three lines.
                OutlinedTextField(
                    value = v,
                    onValueChange = remember(inputState) { TextLimitHandler(inputState) },
                    modifier = inputModifier,
                    textStyle =
                        LocalTextStyle.current.copy(
                            lineHeight = 18.sp,
                            platformStyle = PlatformTextStyle(includeFontPadding = true),
                        ),
                    placeholder = InputPlaceholder,
                    maxLines = 3,
                    minLines = 1,
                    colors =
                        OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = inputFieldBorder,
                            unfocusedBorderColor = inputFieldBorder,
                        ),
                )

                // The button is pinned to the bottom of the row as the field grows; it stays
                // disabled while isValidText is false, e.g. for "   ", and SendIconContent gets
                // the same flag to choose its look.
                IconButton(
                    onClick = remember(inputState, onSubmit) { SanitizeAndSubmitAction(onSubmit, inputState) },
                    modifier = Modifier.align(Alignment.Bottom),
                    enabled = isValidText,
                ) { SendIconContent(isValidText) }
            }

            val areaText = colorResource(id = R.color.color_95969a)

            // The font size comes from a dimension resource converted with dpToSp.
            Text(
                text = supportText,
                modifier =
                    Modifier
                        .align(Alignment.End)
                        .padding(vertical = 4.dp),
                color = areaText,
                fontSize = dpToSp(dimensionResource(id = R.dimen.font_size_12)),
            )
        }
    }
}

/*
 * Builds the app's shared Compose buttons, each wrapping a Material button with fixed resource
 * colours, zero elevation and 4dp corners. Every helper runs its click through the caller's
 * onClick unchanged and fills its content slot by creating a label object from text and fontSize,
 * then calling that object's invoke inside the slot. The two full-width helpers size themselves,
 * and the other two take their size from the caller's modifier.
 */
package app.calsatix

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import app.R

/**
 * Primary button
 */
@Composable
fun primaryButton(text: String, fontSize: TextUnit, padding: PaddingValues, enabled: Boolean = true, onClick: () -> Unit)
{
    // The caller's padding is applied outside the button, so fillMaxWidth then spans only the
    // width left inside that padding.
    Box(modifier = Modifier.padding(padding))
    {
        // Default and pressed elevation are both zero, so the button stays flat and pressing casts
        // no shadow.
        // enabled is not forwarded: the navigation screens pass false for buttons that must stay
        // clickable (see CpcDetailContent), so the button is always enabled.
        Button(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            onClick = onClick,
            elevation = ButtonDefaults.elevation(defaultElevation = 0.dp, pressedElevation = 0.dp),
            colors = ButtonDefaults.buttonColors(
                // Background color for customization...
                backgroundColor = colorResource(id = R.color.purple),

                // Content color for customization...
                contentColor = colorResource(id = R.color.white_smoke),

                disabledBackgroundColor = colorResource(id = R.color.grey),
            ),
            shape = RoundedCornerShape(4.dp)
        )
        {
            // A new label is created from text and fontSize on every composition, so changing
            // either argument takes effect on the next recomposition.
            with(PrimaryButtonLabel(text, fontSize)) { invoke() }
        }
    }
}

/**
 * Draws a bordered button on off_white in the same 48dp full-width frame as primaryButton. No
 * shape argument is passed, so the button's own background keeps the Material default shape.
 */
@Composable
fun baseButton(text: String, fontSize: TextUnit, padding: PaddingValues, enabled: Boolean = true, onClick: () -> Unit)
{
    Box(modifier = Modifier.padding(padding))
    {
        // The border is drawn by the modifier with its own 4dp rounded outline. It is set apart
        // from the button's shape argument.
        // enabled is not forwarded, as in primaryButton: callers pass false for an active button.
        Button(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .border(BorderStroke(1.dp, colorResource(id = R.color.grey_shadow)), RoundedCornerShape(4.dp)),
            onClick = onClick,
            elevation = ButtonDefaults.elevation(defaultElevation = 0.dp, pressedElevation = 0.dp),
            colors = ButtonDefaults.buttonColors(
                // Background color for customization...
                backgroundColor = colorResource(id = R.color.off_white),

                // Content color for customization...
                contentColor = colorResource(id = R.color.white),
            ),
        )
        {
            // The label is created and invoked the same way as in primaryButton, only with
            // BoldTextLabel.
            with(BoldTextLabel(text, fontSize)) { invoke() }
        }
    }
}

/**
 * Draws a dialog's confirm action as a text button pinned to the right edge. Unlike the full-width
 * helpers, it forwards enabled, so a disabled button shows onSurface at ContentAlpha.disabled and
 * ignores clicks.
 */
@Composable
fun alertDialogPositiveButton(text: String?, fontSize: TextUnit, enabled: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // fillMaxWidth is added to the caller's modifier so Arrangement.End has room to push the
    // button to the right.
    Row(modifier = modifier
        .fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,

    ) {
        // The 64x36dp minimum keeps the button tappable even when the label is empty, because the
        // vertical content padding is zero.
        TextButton(
                modifier = Modifier
                    .padding(end = 2.dp)
                    .defaultMinSize(minWidth = 64.dp, minHeight = 36.dp)
                    .heightIn(min = 36.dp),
                onClick = onClick,
                enabled = enabled,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colors.secondaryVariant,
                    disabledContentColor = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.disabled)
                ),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
            )
            {
                // A null text becomes an empty label through orEmpty, and the button still keeps
                // its 64x36dp minimum size.
                with(MediumTextLabel(text.orEmpty(), fontSize)) { invoke() }
            }
    }
}
/**
 * Draws an outlined button whose size comes entirely from the caller's modifier. It forwards
 * enabled, and its border is passed as a parameter so that it follows the 4dp shape.
 */
@Composable
fun outlinedButton(modifier: Modifier, text: String, fontSize: TextUnit, enabled: Boolean = true, onClick: () -> Unit) {
    // padding(0.dp) adds no space, so the caller's modifier alone decides the spacing.
    OutlinedButton(
        modifier = modifier.padding(0.dp),
        onClick = onClick,
        enabled = enabled,
        elevation = ButtonDefaults.elevation(defaultElevation = 0.dp, pressedElevation = 0.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            backgroundColor = colorResource(id = R.color.off_white),

            // Content color for customization...
            contentColor = colorResource(id = R.color.white),
        ),
        shape = RoundedCornerShape(4.dp),

        border = BorderStroke(1.dp, colorResource(id = R.color.grey_shadow)),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
    )
    {
        // The label is created and invoked the same way as in the other helpers, using
        // OutlinedButtonLabel.
        with(OutlinedButtonLabel(text, fontSize)) { invoke() }
    }
}

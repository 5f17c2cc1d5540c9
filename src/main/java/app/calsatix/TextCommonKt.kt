/*
 * Composable helpers that draw blue, clickable text (some underlined with a trailing arrow image)
 * and convert dp to sp using the current screen density. Each caller supplies font size and
 * padding. Taps go either to a lambda the caller passes in or, for the URL variant, to an
 * OpenUrlAction built from the URL and the hosting activity. No state is shared between the
 * functions; the conversion helpers only read LocalDensity when they are composed.
 */
package app.calsatix

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

/**
 * The text fills the available width, so the whole row inside the padding responds to taps, not
 * just the glyphs. The padding sits outside the tappable area.
 */
@Composable
fun TextButton(text: String, fontSize: TextUnit, fontWeight: FontWeight, textAlign: TextAlign, paddingValues: PaddingValues, onClick: () -> Unit) {
    Box(modifier = Modifier.padding(paddingValues = paddingValues)) {
        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onClick() },
            color = colorResource(id = R.color.text_blue),
            fontSize = fontSize,
            fontWeight = fontWeight,
            textAlign = textAlign
        )
    }
}

/**
 * Without fillMaxWidth, only the bounds of the text itself respond to taps, and the text keeps its
 * default alignment.
 */
@Composable
fun BoldTextButton(text: String, fontSize: TextUnit, paddingValues: PaddingValues, onClick: () -> Unit) {
    Box(modifier = Modifier.padding(paddingValues = paddingValues)) {
        Text(
            text = text,
            modifier = Modifier.clickable { onClick() },
            color = colorResource(id = R.color.text_blue),
            fontSize = fontSize,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * The caller's modifier comes first in the chain. Because clickable follows padding, taps land on
 * the text and the icon together, but the padded margin around them does not react.
 */
@Composable
fun TextWithSizedIcon(modifier: Modifier, text: String, fontSize: TextUnit, iconSize: Dp, paddingValues: PaddingValues, onClick: () -> Unit) {
    Row(
        modifier = modifier
            .wrapContentWidth()
            .wrapContentHeight()
            .padding(paddingValues = paddingValues)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = text,
                color = colorResource(id = R.color.text_blue),
                fontSize = fontSize,
                fontWeight = FontWeight.Bold,
                textDecoration = TextDecoration.Underline,
            )
        }

        // The icon is constrained to a square of iconSize, and ContentScale.Fit keeps the
        // drawable's aspect ratio inside it.
        Image(
            painter = painterResource(id = R.drawable.icon_leftarrow),
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            contentScale = ContentScale.Fit,
        )
    }
}

@Composable
fun TextWithUrlIcon(text: String, fontSize: TextUnit, url: String, paddingValues: PaddingValues) {
    // The safe cast gives null when the hosting activity is absent or is not a
    // PrinterConnectActivity, and that null is passed on to OpenUrlAction unchanged.
    val activity = LocalActivity.current as? PrinterConnectActivity
    Row(
        modifier = Modifier
            .wrapContentWidth()
            .wrapContentHeight()
            .padding(paddingValues = paddingValues),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Only the text carries the click handler here; the arrow image next to it does not
            // respond to taps.
            Text(
                text = text,
                modifier = Modifier.clickable(onClick = OpenUrlAction(url, activity)),
                color = colorResource(id = R.color.text_blue),
                fontSize = fontSize,
                fontWeight = FontWeight.Bold,
                textDecoration = TextDecoration.Underline,
            )
        }

        // No size modifier is set, so the arrow is drawn at the drawable's own intrinsic size.
        Image(
            painter = painterResource(id = R.drawable.icon_leftarrow),
            contentDescription = null,
        )
    }
}

@Composable
fun dpToSp(dpUnit: Dp): TextUnit {
    // toSp divides out the density's font scale, so the returned text renders at the same pixel
    // size as the dp value and ignores the user's font-size setting. For example, at font scale
    // 1.0, 16.dp becomes 16.sp.
    return with(LocalDensity.current) {
        dpUnit.toSp()
    }
}

/** The same conversion for a dp value given as a plain number, such as a Dp's value. */
@Composable
fun Float.dpToSp(): TextUnit = dpToSp(this.dp)

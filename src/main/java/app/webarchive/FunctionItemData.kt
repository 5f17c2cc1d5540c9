/*
 * Holds the icon, title, click listener and icon visibility for one function list item. It also
 * holds an optional sub icon, sub title and sub click listener.
 */
package app.webarchive

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * 機能リストのアイテムデータ
 */
data class FunctionItemData(
        @DrawableRes val iconRes: Int,
        @StringRes val titleRes: Int,
        val clickListener : View.OnClickListener,
        val cpcIconVisibility: Int,
        @DrawableRes val subIconRes: Int?,
        @StringRes val subTitleRes: Int?,
        val subClickListener: View.OnClickListener?) {
    /**
     * This constructor takes visibility before the listener and leaves all three sub fields null.
     */
    constructor(iconRes: Int, titleRes: Int, cpcIconVisibility: Int, clickListener : View.OnClickListener) : this(iconRes, titleRes, clickListener, cpcIconVisibility, null, null, null)
}

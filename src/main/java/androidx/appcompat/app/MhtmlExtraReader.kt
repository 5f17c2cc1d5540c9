package androidx.appcompat.app

import android.content.Intent
import android.net.Uri

/** Typed read of the viewer's MHTML extra (API 33 and later). */
object MhtmlExtraReader {
    @JvmStatic
    fun getMhtmlExtra(intent: Intent): Any? = intent.getParcelableExtra("extra_mhtml", Uri::class.java)
}

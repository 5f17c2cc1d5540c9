package app.renneria.cpc

import android.content.Context

/**
 * Where downloaded contents are saved: the app's files under the given context.
 */
class DownloadDirectory(val context: Context)

/*
 * Holds the id, type and enabled flag for one contents download.
 */
package app.cpc

class ContentsDownloadRequest(
    val contentsId: String,
    val contentsType: String,
    val enabled: Boolean
)

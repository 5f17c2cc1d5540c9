/*
 * Wraps a DownloadDirectory and exposes it as the read-only repository property.
 */
package app.cpc

import app.renneria.cpc.DownloadDirectory

class CpcContentsHolder(val repository: DownloadDirectory)

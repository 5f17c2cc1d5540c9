package app.renneria.cpc

/**
 * Retrofit service of the contents server, built by [ApiServiceFactory.createContentsDownloadApi].
 */
interface ContentsDownloadApi

/*
 * Holds the archive server's base URL as one shared constant.
 */
package app.webarchive

internal object ServerConfig {
    val BASE_URL = "https://archive-server.example"
}

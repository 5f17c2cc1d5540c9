/*
 * Supplies the registry server's base URL as a single constant.
 */
package app.renneria.cpc

object CprServerConfig {
    val baseUrl: String = "https://registry.example"
}

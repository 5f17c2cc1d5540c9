package app.renneria.cpc

object CpcConfig {

    /**
     * Ends with a slash, which Retrofit requires of any baseUrl.
     */
    val apiBaseUrl: String = "https://api.cpc.example/v1/"

    val authBaseUrl: String = "https://login.cpc.example/"

    // Cognito UserPool配下に作成されるClientId
    val userPoolClientId: String = "YOUR_CLIENT_ID"

    // Cognito UserPool配下に作成されるClientSecret
    val authClientSecret: String = "YOUR_CLIENT_SECRET"

    // Cognito authentication server API scopes
    val scope: String = "YOUR_RESOURCE_SERVER/read"
}

/*
 * Holds the account service's base URL, the client ID and a login URL template for an
 * authorization-code request that uses an S256 code challenge.
 */
package app.renneria.cpc

object AuthConstants {
    val baseUrl: String = "https://id.example/account/"
    val clientId: String = "YOUR_CLIENT_ID"
    /**
     * The template has nine %s slots that are filled in order, and each %% becomes a single
     * literal percent after formatting.
     */
    val loginUrl =
        "https://id.example/account/#/login?client_id=YOUR_CLIENT_ID&client_state=csrf%%7C%s%%3Bredirectscreenid%%7C%s%%3B&redirect_uri=%s&scope=openid%%20profile%%20address%%20email%%20idm.products&response_type=code&nonce=%s&view=%s&hh=1&hf=1&hc=1%s%s%s&code_challenge=%s&code_challenge_method=S256"
}

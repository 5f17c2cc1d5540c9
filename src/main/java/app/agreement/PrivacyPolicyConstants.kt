package app.agreement

object PrivacyPolicyConstants {
    /**
     * A new URL object is built from this on every download attempt.
     */
    val VERSION_URL =
        "https://downloads.example/rmds/ij/ijd/privacy_policy/version.xml"
}

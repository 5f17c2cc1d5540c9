/*
 * Builds the version XML address by appending a fixed path to a service base.
 */
package app.agreement

import app.printer.notify.ServerUrls

object PrivacyPolicyConstants {
    val VERSION_URL
        get() = ServerUrls.serviceBase("https://downloads.example/") + "rmds/ij/ijd/privacy_policy/version.xml"
}

package app.crypto

/**
 * The AOA server's digest user and secret. The app's own values are not in this tree; they come
 * from the settings aoa.digest.user and aoa.digest.secret.
 */
object CipherStrings {
    val firstSecret: String get() = System.getProperty("aoa.digest.user", "")
    val secondSecret: String get() = System.getProperty("aoa.digest.secret", "")
}

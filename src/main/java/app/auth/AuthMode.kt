package app.auth

/**
 * The host's authentication settings as AuthSettingsRequest reads them: user authentication off,
 * on, or on with administrator login.
 */
enum class AuthMode {
    USER_AUTH_ON,
    USER_AUTH_OFF,
    ADMIN_LOGIN_ON,
}

package app.config

/**
 * Builder hook passed to q_2.a when the preferences Json instance is created.
 */
class JsonConfig : (k9.e) -> Unit {
    override fun invoke(builder: k9.e) {
        builder.c = true
    }
}

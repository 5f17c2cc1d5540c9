package app.config

import kotlinx.serialization.json.JsonBuilder

/**
 * Builder hook passed to Json when the preferences Json instance is created.
 */
class JsonConfig : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }
}

package keys

/** Preference keys kept per printer model. */
object ModelKeys {
    /** Joins a key and a model name, e.g. ("key_x", "Model100") gives "key_x_Model100". */
    @JvmStatic
    fun build(key: String, modelName: String): String = key + "_" + modelName
}

/*
 * Holds the one DefaultModuleCollector shared by all callers of ModuleHolder.instance.
 */
package app.serialization3

object ModuleHolder {
    val instance = DefaultModuleCollector()
}

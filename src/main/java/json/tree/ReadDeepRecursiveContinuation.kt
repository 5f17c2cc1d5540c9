package json.tree

import json.JsonElement

// Objects recurse through the scope; every other start token is read directly.
internal suspend fun DeepRecursiveScope<Unit, JsonElement>.readDeepRecursive(reader: JsonTreeReader): JsonElement {
    return when (reader.lexer.peekToken().toInt()) {
        1 -> reader.readValue(true)
        0 -> reader.readValue(false)
        // Only this branch gets the scope, so nested objects recurse through it.
        6 -> reader.readDeepObject(this)
        8 -> reader.readArray()
        else -> reader.lexer.fail("Can't begin reading element, unexpected token")
    }
}

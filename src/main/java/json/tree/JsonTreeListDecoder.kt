/*
 * Decodes a JSON array tree one element at a time. Each index is handed out in order, and its
 * decimal string serves as the element name that currentElement parses back.
 */
package json.tree

import json.Json
import json.JsonArray
import json.JsonElement
import json.descriptors.Request

internal class JsonTreeListDecoder(json: Json, override val value: JsonArray) : JsonTreeDecoder(json, value, null) {
    private val size: Int = value.content.size
    /**
     * Starts at -1, so the first call to decodeElementIndex returns 0.
     */
    private var currentIndex = -1

    override fun decodeElementIndex(descriptor: Request): Int {
        val index = currentIndex + 1
        if (index < size) {
            currentIndex = index
            return index
        }
        // -1 signals that every element has been read
        return -1
    }

    override fun getElementName(descriptor: Request, index: Int): String = index.toString()

    override fun currentElement(tag: String): JsonElement = value.content[tag.toInt()]
}

/*
 * Checks that JavaBlobSerializer encodes a value as a JSON string of Base64 Java serialization
 * bytes, and that mixed serializable values survive an encode and decode round trip as equal
 * objects.
 */
package utils

import java.io.ObjectInputStream
import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonPrimitive

class JavaBlobSerializerTest {
    @Test
    fun encodeWritesBase64OfJavaSerialization() {
        val json = Json.encodeToString(JavaBlobSerializer<ArrayList<String>>(), arrayListOf("a", "b"))
        // The encoded JSON is one string primitive, whose content must be Base64-decoded before
        // the object can be read back.
        val bytes = Base64.getDecoder().decode(Json.parseToJsonElement(json).jsonPrimitive.content)
        assertEquals(listOf("a", "b"), ObjectInputStream(bytes.inputStream()).readObject())
    }

    @Test
    fun decodeGivesEqualCopies() {
        val values = listOf(1, "x", hashMapOf("k" to 2L))
        // ListSerializer runs the element serializer on each entry, so values of different runtime
        // types go through it in turn.
        val serializer = ListSerializer(JavaBlobSerializer<java.io.Serializable>())
        assertEquals(values, Json.decodeFromString(serializer, Json.encodeToString(serializer, values)))
    }
}

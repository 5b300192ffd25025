/*
 * Bridges Java object serialization into kotlinx.serialization: serializing writes the value with
 * ObjectOutputStream and emits the Base64 text of those bytes as a string, and deserializing reads
 * the string back and reverses both steps.
 */
package utils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Base64
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Stores a Java-serializable value as a Base64 string of its Java serialization bytes. */
class JavaBlobSerializer<T : Serializable> : KSerializer<T> {
    /**
     * With the String descriptor, formats treat this field as an ordinary string value.
     */
    override val descriptor = String.serializer().descriptor

    override fun serialize(encoder: Encoder, value: T) =
        String.serializer().serialize(encoder, encodeBase64(value))

    override fun deserialize(decoder: Decoder) =
        decodeBase64(String.serializer().deserialize(decoder))

    private fun encode(value: T) = ByteArrayOutputStream().use { bos ->
        ObjectOutputStream(bos).use { out ->
            out.writeObject(value)
        }
        // Taken after the inner use has closed the ObjectOutputStream, so its buffered data has
        // been flushed into bos.
        bos.toByteArray()
    }

    /**
     * T is erased, so the cast is unchecked here; a stream holding another type fails only where
     * the result is used as T.
     */
    @Suppress("UNCHECKED_CAST")
    private fun decode(bytes: ByteArray) =
        ByteArrayInputStream(bytes).use { inputStream ->
            ObjectInputStream(inputStream).use { objectInputStream ->
                objectInputStream.readObject() as T
            }
        }

    private fun encodeBase64(value: T) = Base64.getEncoder().encodeToString(encode(value))

    // Decodes, re-serializes and decodes again, yielding a fresh copy of the value.
    private fun decodeBase64(encoded: String) = decode(encode(decode(Base64.getDecoder().decode(encoded))))
}

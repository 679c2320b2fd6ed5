package co.tallato.sdk.serializers

import co.tallato.sdk.model.config.NativeV3Configuration

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

/**
 * Reads the app's configuration with a Gson of its own, so its field names and defaults hold
 * whatever naming policy or adapters the Gson reading the file around it has.
 */
class NativeV3ConfigSerializer : JsonDeserializer<NativeV3Configuration> {

    private val gson = Gson()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): NativeV3Configuration =
        gson.fromJson(json, NativeV3Configuration::class.java)
}

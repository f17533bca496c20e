/*
 * Gson deserializer that builds a Realm RealmList from a JSON array, turning each element into the
 * element type taken from the declared generic type.
 */
package com.evrarel.jalnonor.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import io.realm.RealmList
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class RealmListDeserializer<T> : JsonDeserializer<RealmList<T>> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RealmList<T> {
        val result = RealmList<T>()

        // The element type is known only when typeOfT is parameterized, such as RealmList<Advert>,
        // so a raw RealmList is rejected.
        if (typeOfT is ParameterizedType) {
            val typeArgument = typeOfT.actualTypeArguments[0]

            // asJsonArray throws if the JSON is not an array, and an empty array yields an empty
            // list.
            for (e in json.asJsonArray) {
                // Each element is handed back to Gson, so nested types use their own adapters.
                result.add(context.deserialize<T>(e, typeArgument))
            }
        } else {
            throw JsonParseException("Expected a ParameterizedType, but got " + typeOfT)
        }

        return result
    }
}

/*
 * Decodes a List<Product> that is stored as a JSON string by reading the string and parsing it
 * again into the requested type.
 */
package com.jaltatia.utils;

import com.jaltatia.rest.responses.Product;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The product list arrives as a JSON primitive whose string value is parsed again.
 */
public class ProductListTypeAdapter implements JsonDeserializer<List<Product>> {

    @Override
    public List<Product> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // getAsJsonPrimitive throws if the element is an array or object rather than a primitive.
        String jsonInString = json.getAsJsonPrimitive().getAsString();
        // A plain Gson has no custom adapter for this type, so the inner parse uses the default
        // list handling instead of re-entering this adapter.
        return new Gson().fromJson(jsonInString, typeOfT);
    }

}

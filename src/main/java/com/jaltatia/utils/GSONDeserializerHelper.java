/*
 * Holds one shared Gson set up so that any List<Product> value goes through
 * ProductListTypeAdapter, and exposes it for reuse and for reading JSON into a given class.
 */
package com.jaltatia.utils;

import com.jaltatia.rest.responses.Product;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Helper para deserializar Json a objetos
 */
public class GSONDeserializerHelper {

    private static final Gson gson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        registerProductListAdapter(gsonBuilder);
        gson = gsonBuilder.create();
    }

    private static void registerProductListAdapter(GsonBuilder gsonBuilder) {
        // The anonymous TypeToken subclass captures the full generic type, so the adapter applies
        // only to exactly List<Product>.
        Type listType = new TypeToken<List<Product>>() {}.getType();
        gsonBuilder.registerTypeAdapter(listType, new ProductListTypeAdapter());
    }

    /**
     * Uses the shared instance, so nested List<Product> fields of classOf are decoded by the
     * custom adapter.
     */
    public static <T> T deserialize(Reader reader, Class<T> classOf) {
       return gson.fromJson(reader, classOf);
    }

    /**
     * Recupera un {@link Gson} con los adapter propios
     *
     * @return {@link Gson}
     */
    public static Gson getGson() {
        return gson;
    }

}

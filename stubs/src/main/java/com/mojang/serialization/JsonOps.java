// Stand-in for DataFixerUpper.
package com.mojang.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();
    private static final Gson GSON = new Gson();

    @Override
    public Object toJava(JsonElement value) {
        return GSON.fromJson(value, Object.class);
    }

    @Override
    public JsonElement fromJava(Object value) {
        return GSON.toJsonTree(value);
    }
}

package com.galnetra.yip.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.IOException;

public class JsonUtils {

    private static final ObjectMapper mapper = JsonMapper.builder()
            .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .build();

    /**
     * Reads a JSONObject, a JSONArray or JSON text into a new instance of type: each key sets the
     * property of that name, ignoring case (e.g. "oyegroupid" → setOyeGroupId, "tIds" → settIds);
     * keys without a property are skipped. For List.class an array gives an ArrayList of Strings,
     * numbers or Maps. JSON null gives null.
     */
    public static <T> T mapTo(Object json, Class<T> type) throws IOException {
        return mapper.readValue(json.toString(), type);
    }
}

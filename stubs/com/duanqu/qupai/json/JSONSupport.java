/* Stand-in for the closed Qupai video SDK (JSON support), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;

/** Reads and writes the SDK's JSON documents (projects, resource lists) with Jackson. */
public class JSONSupport {

    private final ObjectMapper mapper = new ObjectMapper();

    public JSONSupport() {
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    public <T> T readValue(File file, Class<T> type) throws IOException {
        return mapper.readValue(file, type);
    }

    public <T> T readValue(String json, Class<T> type) throws IOException {
        return mapper.readValue(json, type);
    }

    public <T> T readListValue(String json, TypeReference<T> type) throws IOException {
        return mapper.readValue(json, type);
    }

    public void writeValue(File file, Object value) throws IOException {
        mapper.writeValue(file, value);
    }

    public String writeValueAsString(Object value) throws IOException {
        return mapper.writeValueAsString(value);
    }
}

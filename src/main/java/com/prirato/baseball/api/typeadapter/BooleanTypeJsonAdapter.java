package com.prirato.baseball.api.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeJsonAdapter extends TypeAdapter<Boolean> {

    @Override
    public Boolean read(JsonReader reader) throws IOException {

        switch (reader.peek()) {
            case BOOLEAN:
                return reader.nextBoolean();
            case NUMBER:
                // Any non-zero number is true.
                return reader.nextDouble() != 0;
            case STRING:
                // "true" and "1" are true, ignoring case; any other text is false.
                String value = reader.nextString().trim();
                return "true".equalsIgnoreCase(value) || "1".equals(value);
            case NULL:
                // Null stays null, so a Boolean such as Challenge.IsLive can still be derived.
                reader.nextNull();
                return null;
            default:
                throw new IllegalStateException("Expected BOOLEAN, NUMBER or STRING but was " + reader.peek());
        }
    }

    @Override
    public void write(JsonWriter writer, Boolean value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.value(value);
    }
}

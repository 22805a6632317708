/*
 * Gson adapter for Integer that treats 0 and null as the same value in both directions.
 */
package com.prirato.baseball.api.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerTypeJsonAdapter extends TypeAdapter<Integer> {

    @Override
    public Integer read(JsonReader reader) throws IOException {

        switch (reader.peek()) {
            case NUMBER:
                int value = reader.nextInt();
                // A numeric 0 reads as null; any other number, e.g. 12, reads as itself.
                return (value == 0) ? null : value;
            case STRING:

                // Strings are not mapped: "0" reads as 0, and a non-numeric string throws
                // NumberFormatException.
                return Integer.parseInt(reader.nextString());

            case NULL:
                reader.nextNull();
                return null;
            default:
                throw new IllegalStateException("Expected NUMBER or STRING but was " + reader.peek());
        }
    }

    @Override
    public void write(JsonWriter writer, Integer value) throws IOException {
        if (value == null) {
            // null is written as 0, which read turns back into null.
            writer.value(0L);
            return;
        }
        writer.value(value);
    }
}

/*
 * Converts Date fields to and from JSON strings for Gson. Reading tries several date patterns in
 * turn and falls back to the current time when none fits; writing always produces a UTC ISO-8601
 * string with milliseconds and a literal Z.
 */
package com.prirato.baseball.playpusher;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTypeJsonAdapter extends TypeAdapter<Date>
{
    @Override
    public Date read(JsonReader reader) throws IOException {
        // Tried in this order, and the first pattern whose parse succeeds wins, so the more
        // specific patterns come first.
        String[] formats = new String[]{
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                "yyyy-MM-dd'T'HH:mm:ssZ",
                "yyyy-MM-dd",
                "MM/dd/yyyy H:mm:ss",
                "MM/dd/yyyy",
        };

        JsonToken token = reader.peek();
        switch (token) {
            case STRING:
                String dateInput = reader.nextString();

                for (String dateFormat : formats) {
                    SimpleDateFormat fmt = new SimpleDateFormat(dateFormat);
                    try {
                        // A trailing Z is rewritten as +0000 so the Z pattern letter accepts it.
                        // For example, a value ending in ss then Z becomes ss+0000, which fails
                        // the first pattern and matches the second.
                        if (dateInput.contains("Z")) {
                            return fmt.parse(dateInput.replaceAll("Z$", "+0000"));
                        } else {
                            return fmt.parse(dateInput);
                        }
                    } catch (ParseException ex) {
                        // try the next format
                    }
                }

                // An unparseable string yields the current time rather than an error.
                return new Date();
            case NULL:
                reader.nextNull();
                return null;
        }

        // Token types other than STRING and NULL are skipped and also fall back to the current time.
        reader.skipValue();
        return new Date();
    }

    @Override
    public void write(JsonWriter writer, Date date) throws IOException {
        if (date == null) {
            writer.nullValue();
            return;
        }

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        writer.value(fmt.format(date));
    }
}

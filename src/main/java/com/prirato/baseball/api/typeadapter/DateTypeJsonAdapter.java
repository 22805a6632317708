package com.prirato.baseball.api.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTypeJsonAdapter extends TypeAdapter<Date> {

    @Override
    public Date read(JsonReader reader) throws IOException {

        //be careful with the order

        String[] formats = new String[]{
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                "yyyy-MM-dd'T'HH:mm:ss",
                "MM/dd/yyyy"
        };

        switch (reader.peek()) {
            case STRING:
                String dateAsString = reader.nextString();

                // A midnight UTC value such as "1990-03-07T00:00:00.000Z" keeps its Z and time, so
                // it is read as that instant in GMT like any other zoned value.

                // Patterns are tried in array order. parse stops before trailing text, so putting
                // the seconds pattern first would quietly drop milliseconds.
                for(String format : formats) {
                    SimpleDateFormat sdf = new SimpleDateFormat(format);
                    try {
                        // Any Z selects GMT, but only a trailing Z is stripped. Without a Z the
                        // device's default time zone is used.
                        if (dateAsString.contains("Z")) {
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                            return sdf.parse(dateAsString.replaceAll("Z$", ""));
                        } else {
                            return sdf.parse(dateAsString);
                        }
                    } catch (ParseException ignored) {
                        // try the next format
                    }
                }
                // A string no pattern accepts becomes the current time, not null or an error.
                return new Date();

            case NULL:
                reader.nextNull();
                return null;
            default:
                return new Date();
        }
    }

    @Override
    public void write(JsonWriter writer, Date value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        // Output uses the first read pattern in GMT with a Z suffix, so read takes it back as the
        // same instant.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        ft.setTimeZone(TimeZone.getTimeZone("GMT"));
        writer.value(ft.format(value));
    }
}

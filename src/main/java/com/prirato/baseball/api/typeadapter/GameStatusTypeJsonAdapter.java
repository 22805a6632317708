/*
 * Gson adapter that maps GameStatus values to integer codes from -2 to 7 and back, with one table
 * for both directions: Suspended -2, Postponed -1, Scheduled 0, InProgress 1, WeatherDelay 2,
 * StadiumDelay 3, OtherDelay 4, Complete 5, Closed 6, Maintenance 7.
 */
package com.prirato.baseball.api.typeadapter;

import com.prirato.baseball.model.GameStatus;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GameStatusTypeJsonAdapter implements JsonDeserializer<GameStatus>, JsonSerializer<GameStatus>
{
    @Override
    public JsonElement serialize(GameStatus src, Type typeOfSrc, JsonSerializationContext context) {

        if (GameStatus.Suspended == src) {
            return new JsonPrimitive(-2);
        } else if(GameStatus.Postponed == src) {
            return new JsonPrimitive(-1);
        } else if(GameStatus.Scheduled == src) {
            return new JsonPrimitive(0);
        } else if(GameStatus.InProgress == src) {
            return new JsonPrimitive(1);
        } else if(GameStatus.WeatherDelay == src) {
            return new JsonPrimitive(2);
        } else if(GameStatus.StadiumDelay == src) {
            return new JsonPrimitive(3);
        } else if(GameStatus.OtherDelay == src) {
            return new JsonPrimitive(4);
        } else if(GameStatus.Complete == src) {
            return new JsonPrimitive(5);
        } else if(GameStatus.Closed == src) {
            return new JsonPrimitive(6);
        } else if (GameStatus.Maintenance == src) {
            return new JsonPrimitive(7);
        }

        // A status not matched above, or a null src, falls back to 7, which reads back as
        // Maintenance.
        return new JsonPrimitive(7);
    }

    @Override
    public GameStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsInt also accepts a numeric string such as "3"; non-numeric input throws here
        // instead of reaching the default.
        final int value = json.getAsInt();
        switch (value) {
            case -2:
                return GameStatus.Suspended;
            case -1:
                return GameStatus.Postponed;
            case 0:
                return GameStatus.Scheduled;
            case 1:
                return GameStatus.InProgress;
            case 2:
                return GameStatus.WeatherDelay;
            case 3:
                return GameStatus.StadiumDelay;
            case 4:
                return GameStatus.OtherDelay;
            case 5:
                return GameStatus.Complete;
            case 6:
                return GameStatus.Closed;
            case 7:
                return GameStatus.Maintenance;
            // Unknown codes, e.g. 9 or -3, become Closed, so they do not round-trip: Closed
            // serializes back as 6.
            default: {
                return GameStatus.Closed;
            }
        }
    }
}

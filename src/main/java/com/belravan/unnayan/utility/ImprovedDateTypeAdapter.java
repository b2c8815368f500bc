package com.belravan.unnayan.utility;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gson adapter for dates that the server sends either as epoch milliseconds (number or numeric
 * text) or as ISO-8601 UTC text, with or without milliseconds. Dates are written as ISO-8601 UTC.
 */
public class ImprovedDateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private static final String[] FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) return null;
        String text = json.getAsString();
        if (text.isEmpty()) return null;
        try {
            return new Date((long) Double.parseDouble(text));
        } catch (NumberFormatException ignored) {
        }
        for (String pattern : FORMATS) {
            try {
                return format(pattern).parse(text);
            } catch (ParseException ignored) {
            }
        }
        throw new JsonParseException("Unparseable date: " + text);
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(format(FORMATS[0]).format(src));
    }
}

/*
 * Lets Gson build CommandInfo by turning the element back into text for CommandInfo.parseJson, so
 * start_time and the data object are read as on the org.json path.
 */
package com.edu.android.aikid.teach.entity;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CommandInfoGsonAdapter implements JsonDeserializer<CommandInfo> {

    @Override
    public CommandInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return CommandInfo.parseJson(json.toString());
    }
}

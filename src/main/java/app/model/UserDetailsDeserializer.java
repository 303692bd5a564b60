package app.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * The userdetails answer wraps the profile: {"success":true,"data":{...}}; this reads the "data"
 * object (null when the answer has none).
 */
public class UserDetailsDeserializer implements JsonDeserializer<UserDetails> {
    @Override
    public UserDetails deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new Gson().fromJson(json.getAsJsonObject().get("data"), UserDetails.class);
    }
}

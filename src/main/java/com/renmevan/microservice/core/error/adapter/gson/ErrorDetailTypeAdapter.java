/*
 * Converts ErrorDetail subtypes to and from Gson JSON by wrapping the concrete object in a one-key
 * object whose key names its subtype, so a GeneralError becomes {"generalError": {...}}. serialize
 * picks the key with instanceof, and deserialize reads the key back to choose the target class, so
 * both sides must use the same key strings.
 */
package com.renmevan.microservice.core.error.adapter.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.renmevan.microservice.core.error.ErrorDetail;
import com.renmevan.microservice.core.error.GeneralError;
import com.renmevan.microservice.core.error.ValidationErrorHolder;

import java.lang.reflect.Type;

public class ErrorDetailTypeAdapter implements JsonSerializer<ErrorDetail>, JsonDeserializer<ErrorDetail> {
    
    @Override
    public ErrorDetail deserialize(JsonElement jsonElem, Type type,
            JsonDeserializationContext jsonDeserContext)
            throws JsonParseException {
        ErrorDetail toReturn = null;
        
        // Input that is not a JSON object fails here, before any key is checked.
        JsonObject json = jsonElem.getAsJsonObject();
        
        // generalError is tested first, so if both keys are present the validation holder is
        // ignored.
        if (json.has("generalError")) {
            toReturn = jsonDeserContext.deserialize(json.getAsJsonObject("generalError"), GeneralError.class);
        } else if (json.has("validationErrorHolder")) {
            toReturn = jsonDeserContext.deserialize(json.getAsJsonObject("validationErrorHolder"), ValidationErrorHolder.class);
        } else {
            throw new JsonParseException( "Could not parse error detail. Expected a general error or a validation error holder");
        }
        
        return toReturn;
    }
    
    @Override
    public JsonElement serialize(ErrorDetail detail, Type type, JsonSerializationContext jsonSerContext) {
        JsonObject json = null;
        
        if (detail instanceof GeneralError) {
            json = new JsonObject();
            json.add("generalError", jsonSerContext.serialize(detail, GeneralError.class));
        } else if (detail instanceof ValidationErrorHolder) {
            json = new JsonObject();
            json.add("validationErrorHolder", jsonSerContext.serialize(detail, ValidationErrorHolder.class));
            
        }
        
        // Any other subtype, or a null detail, falls through both branches, and null is returned.
        return json;
    }
}

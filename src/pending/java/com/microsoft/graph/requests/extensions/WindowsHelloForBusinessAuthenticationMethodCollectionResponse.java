/*
 * Holds one page of a collection response: Gson fills value from the JSON "value" array and
 * nextLink from "@odata.nextLink", which is marked not to be serialized. After deserializing,
 * setRawObject keeps the serializer and raw JSON and hands each array element to the item at the
 * same index in value. Properties with no field here go to the additional data manager.
 */
package com.microsoft.graph.requests.extensions;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.microsoft.graph.serializer.AdditionalDataManager;
import com.microsoft.graph.serializer.IJsonBackedObject;
import com.microsoft.graph.serializer.ISerializer;

public class WindowsHelloForBusinessAuthenticationMethodCollectionResponse implements IJsonBackedObject {
    /**
     * Transient, so Gson neither reads nor writes it as a JSON property.
     */
    private transient AdditionalDataManager additionalDataManager = new AdditionalDataManager(this);

    @Override
    public final AdditionalDataManager additionalDataManager() {
        return additionalDataManager;
    }
    @SerializedName("value")
    @Expose
    public java.util.List<com.microsoft.graph.models.extensions.WindowsHelloForBusinessAuthenticationMethod> value;

    @SerializedName("@odata.nextLink")
    @Expose(serialize = false)
    public String nextLink;

    public JsonObject getRawObject() {
        return rawObject;
    }

    protected ISerializer getSerializer() {
        return serializer;
    }

    @Override
    public void setRawObject(ISerializer serializer, JsonObject json) {
        this.serializer = serializer;
        rawObject = json;

        if (json.has("value")) {
            JsonArray array = json.getAsJsonArray("value");
            for (int i = 0; i < array.size(); i++) {
                // Item i of value is paired with element i of the array, so both must hold the
                // same items in the same order.
                value.get(i).setRawObject(serializer, (JsonObject)array.get(i));
            }
        }
    }
    private ISerializer serializer;
    private JsonObject rawObject;
}

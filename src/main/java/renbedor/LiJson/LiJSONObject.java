/*
 * A JSONObject parsed from text and used as the type of server replies; it adds no behaviour.
 */
package renbedor.LiJson;

import org.json.JSONException;
import org.json.JSONObject;

public class LiJSONObject extends JSONObject {

    public LiJSONObject(String json) throws JSONException {
        super(json);
    }
}

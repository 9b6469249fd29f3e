/*
 * Parses a store category's id and name from JSON; goods point to it through their categoryId.
 */
package com.renbedor.VirtualGoodCategory;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGoodCategory {

    public String id;
    public String name;

    public VirtualGoodCategory(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
    }
}

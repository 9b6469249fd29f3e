/*
 * Parses one store good from JSON and keeps its raw price object, so a price is looked up per
 * currency on demand; inventory is not read here and is set later by LiIAPmanager.
 */
package com.renbedor.VirtualGood;

import org.json.JSONException;
import org.json.JSONObject;

import renbedor.kit.IAP.IAP;

public class VirtualGood {

    public String id;
    public String name;
    public String categoryId;
    public boolean isDeal;
    public int inventory;
    private final JSONObject price;

    public VirtualGood(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
        categoryId = json.getString("categoryId");
        price = json.getJSONObject("price");
        isDeal = json.optBoolean("isDeal");
    }

    public int getPrice(IAP.LiCurrency currency) {
        // Price keys are currency ids as strings, so {"1":5} gives 5 for the currency whose id is
        // 1; a missing key gives 0.
        return price.optInt(String.valueOf(currency.id));
    }
}

/*
 * Builds one currency pack from a JSON store entry, finding its kind by matching the numeric
 * "kind" field against each LiCurrency id.
 */
package com.renbedor.VirtualCurrency;

import org.json.JSONException;
import org.json.JSONObject;

import renbedor.kit.IAP.IAP;

public class VirtualCurrency {

    public String id;
    public String name;
    public IAP.LiCurrency kind;
    public int amount;
    public boolean isDeal;

    public VirtualCurrency(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
        // If no LiCurrency id matches, kind stays null; if several match, the last one wins.
        for (IAP.LiCurrency currency : IAP.LiCurrency.values())
            if (currency.id == json.getInt("kind"))
                kind = currency;
        amount = json.getInt("amount");
        isDeal = json.optBoolean("isDeal");
    }
}

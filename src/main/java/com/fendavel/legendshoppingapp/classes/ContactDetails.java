package com.fendavel.legendshoppingapp.classes;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One contact of an office: what it is for (name), its phone number and its e-mail address.
 * Only name is required; a contact may have just a phone number or just an e-mail address.
 */
public class ContactDetails implements Serializable {
    private String name;
    private String telephone;
    private String email;

    public ContactDetails(JSONObject jsonObject) throws JSONException {
        name = jsonObject.get("name").toString();
        telephone = jsonObject.optString("telephone");
        email = jsonObject.optString("email");
    }

    public String getName() {
        return name;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getEmail() {
        return email;
    }
}

// Stand-in for play-services-auth's signed-in account (not served): keeps the stored JSON it was read from.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    private final JSONObject json;

    private GoogleSignInAccount(JSONObject json) {
        this.json = json;
    }

    /** Reads an account from its stored JSON form. */
    public static GoogleSignInAccount A(String stored) throws JSONException {
        return new GoogleSignInAccount(new JSONObject(stored));
    }

    @Override
    public String toString() {
        return json.toString();
    }
}

// Stand-in for the Vpon ad SDK's friendly-obstruction entry: a view, its purpose and a description.
package com.vpon.pojo;

import android.view.View;

import com.vpon.ads.VponAdRequest;

public class VponObstructView {
    private final View view;
    private final VponAdRequest.FriendlyObstructionPurpose purpose;
    private final String description;

    public VponObstructView(View view, VponAdRequest.FriendlyObstructionPurpose purpose, String description) {
        this.view = view;
        this.purpose = purpose;
        this.description = description;
    }

    public View getObstructView() {
        return view;
    }

    public VponAdRequest.FriendlyObstructionPurpose getPurpose() {
        return purpose;
    }

    public String getDescription() {
        return description;
    }
}

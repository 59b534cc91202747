// Stand-in for the pelvarix adapter's friendly-obstruction registry: no views are registered.
package com.pelvarix.mediation;

import com.vpon.pojo.VponObstructView;

import java.util.List;

public class VponObstruction {
    public List<VponObstructView> getViewsByLicenseKey(String licenseKey) {
        return null;
    }
}

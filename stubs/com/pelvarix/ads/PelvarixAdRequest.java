// Stand-in for the pelvarix ad SDK's request: only the SDK version the adapter checks.
package com.pelvarix.ads;

public class PelvarixAdRequest {
    public static final String VERSION = "v5.0.0";
}

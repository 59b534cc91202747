package location;

public final class LocationFeatures {
    public static final c3.d_2 ULR_PRIVATE_FEATURE = new c3.d_2("name_ulr_private", 1L);
    public static final c3.d_2 SLEEP_SEGMENT_REQUEST_FEATURE = new c3.d_2("name_sleep_segment_request", 1L);
    public static final c3.d_2 CONTEXT_FEATURE_ID = new c3.d_2("support_context_feature_id", 1L);
    public static final c3.d_2 CURRENT_LOCATION_FEATURE = new c3.d_2("get_current_location", 1L);
    public static final c3.d_2 LAST_ACTIVITY_FEATURE = new c3.d_2("get_last_activity_feature_id", 1L);
    /**
     * Holds all five features, each at version 1. A new feature constant must also be added to
     * this array.
     */
    public static final c3.d_2[] FEATURES = new c3.d_2[]{ULR_PRIVATE_FEATURE, SLEEP_SEGMENT_REQUEST_FEATURE, CONTEXT_FEATURE_ID, CURRENT_LOCATION_FEATURE, LAST_ACTIVITY_FEATURE};

}

/*
 * Holds the settings of one ad response, such as the refresh interval, the banner, impression and
 * click URLs, the app-detection options, a tracking template and an optional measurement config.
 * Setting the banner URL runs applyOmQuery, which reads the banner's "om" query parameter as JSON
 * through parseOmConfig and stores the result. hasValidOmConfig and isVerificationRequired then
 * judge that stored config by its type code. The impression URL and the tracking template carry
 * bracketed placeholders that the replace and fill methods overwrite in place, so a placeholder is
 * substituted only by the first call that finds it.
 */
package pelvarix;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdConfig {


    public int refreshInterval;
    public String bannerUrl;
    public String impressionUrl;
    public String clickUrl;
    public String appDetectionUrl;
    public String appDetectionMeth;
    public boolean appDetectionSwitch;
    /**
     * A synchronized list that parseAppDetectionBlockList only appends to and never clears, so
     * parsing the same string twice stores each entry twice.
     */
    public List<String> appDetectionBlockList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Stays NONE until setAppDetectionMode is called.
     */
    public AppDetection.Mode appDetectionMode = AppDetection.Mode.NONE;
    public String adUnitId;
    public String trackingTemplate;
    public OmConfig omConfig;
    public boolean mediationEnabled = false;
    /**
     * Read by fillTrackingTemplate, so setResponseTime has to run before the template is filled or
     * the time placeholder becomes 0.
     */
    public long responseTime = 0;

    public void setAppDetectionSwitch(boolean appDetectionSwitch) {
        this.appDetectionSwitch = appDetectionSwitch;
    }

    public String getAppDetectionUrl() {
        return appDetectionUrl;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
        // Derives omConfig from the new URL; a URL without a non-empty "om" parameter leaves the
        // previous omConfig untouched.
        applyOmQuery();
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setTrackingTemplate(String trackingTemplate) {
        this.trackingTemplate = trackingTemplate;
    }

    public OmConfig getOmConfig() {
        return omConfig;
    }

    public boolean isAppDetectionSwitch() {
        return appDetectionSwitch;
    }

    public boolean hasClickUrl() {
        return clickUrl != null && !clickUrl.isEmpty();
    }

    public boolean isImpressionUrlEmpty() {
        return impressionUrl == null || impressionUrl.isEmpty();
    }

    /**
     * Needs a non-null config with at least one event, then applies a type-specific block check;
     * any type code other than the five handled below, including null, yields false.
     */
    public boolean hasValidOmConfig() {
        if (omConfig == null) {
            return false;
        }

        // For all types, at least one event block must exist
        if (omConfig.getEvents() == null || omConfig.getEvents().isEmpty()) {
            return false;
        }

        String type = omConfig.getType();

        // DV/N/NV/V types: valid as soon as one block has key, params and at least one non-empty url
        if (("dv".equals(type) || "n".equals(type) || "nv".equals(type) || "v".equals(type))) {
            for (OmEvent block : omConfig.getEvents()) {
                // An incomplete block is skipped rather than failing the whole config, so a later
                // complete block can still make it valid.
                if (block.getKey() == null || block.getKey().isEmpty() ||
                        block.getParams() == null || block.getParams().isEmpty() ||
                        block.getUrls() == null || block.getUrls().isEmpty()) {
                    continue;
                }
                // A block whose urls are all null or empty falls through to the next block.
                for (String url : block.getUrls()) {
                    if (url != null && !url.isEmpty()) {
                        return true;
                    }
                }
            }
            return false;
        }

        // D type: valid at the first block with a non-empty url, invalid at a block without urls
        if ("d".equals(type)) {
            for (OmEvent block : omConfig.getEvents()) {
                // For example, "d" events whose first block has no urls and whose second has one
                // URL still give false. parseOmConfig never builds an event with an empty url
                // list, so this case arises only for configs passed in through setOmConfig.
                if (block.getUrls() == null || block.getUrls().isEmpty()) {
                    return false;
                }
                for (String url : block.getUrls()) {
                    if (url != null && !url.isEmpty()) {
                        return true;
                    }
                }
            }
            return false;
        }

        return false;
    }

    /**
     * True only for "dv" and "v"; configs of type "n", "nv" or "d" can be valid yet need no
     * verification.
     */
    public boolean isVerificationRequired() {
        if (omConfig == null) {
            return false;
        }
        String type = getOmConfig().getType();
        return "dv".equals(type) || "v".equals(type);
    }

    public boolean isMediationEnabled() {
        return mediationEnabled;
    }

    public final void applyOmQuery() {
        if (bannerUrl == null || bannerUrl.isEmpty()) {
            return;
        }

        // getQueryParameter returns the value percent-decoded, so the JSON is parsed in its plain
        // form.
        String omQuery = Uri.parse(bannerUrl).getQueryParameter("om");
        if (omQuery == null || omQuery.isEmpty()) {
            return;
        }

        OmConfig parsedOmConfig = parseOmConfig(omQuery);
        // A null result from a failed parse is stored as well, which clears any earlier config.
        setOmConfig(parsedOmConfig);
    }

    @Override
    public String toString() {
        // Leaves out the ad unit id, tracking template, om config, detection mode, mediation flag
        // and response time.
        return "refreshInterval : " + refreshInterval + "|bannerUrl : " + bannerUrl
                + "|impressionUrl : " + impressionUrl + "|clickUrl : "
                + clickUrl + "|appDetectionSwitch : " + appDetectionSwitch + "|appDetectionUrl : "
                + appDetectionUrl + "|appDetectionMeth : " + appDetectionMeth
                + "|appDetectionBlockList : " + appDetectionBlockList;
    }

    public List<String> getAppDetectionBlockList() {
        return appDetectionBlockList;
    }

    /**
     * Splits on ";" and keeps interior empty pieces, so "a;;b" adds "a", "", "b", while a trailing
     * separator as in "a;b;" adds only "a" and "b".
     */
    public void parseAppDetectionBlockList(String blockList) {
        if (blockList == null || blockList.isEmpty()) {
            return;
        }
        String[] apps = blockList.split(";");
        Collections.addAll(appDetectionBlockList, apps);
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setAppDetectionUrl(String appDetectionUrl) {
        this.appDetectionUrl = appDetectionUrl;
    }

    public AppDetection.Mode getAppDetectionMode() {
        return appDetectionMode;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public String getAdUnitId() { return adUnitId; }

    public String getTrackingTemplate() {
        return trackingTemplate;
    }

    public void setOmConfig(OmConfig omConfig) {
        this.omConfig = omConfig;
    }

    public void setAppDetectionMeth(String meth) { this.appDetectionMeth = meth; }

    /**
     * Every occurrence of both placeholders is replaced. With fillRate 40 and responseTime 120,
     * "p=[current_exposure_percent]&t=[get_resp_time]" becomes "p=40&t=120", and later calls find
     * no placeholder left to change.
     */
    public void fillTrackingTemplate(int fillRate) {
        if (trackingTemplate != null) {
            trackingTemplate = trackingTemplate.replace("[current_exposure_percent]", String.valueOf(fillRate));
            trackingTemplate = trackingTemplate.replace("[get_resp_time]", String.valueOf(responseTime));
        }
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public void setAppDetectionMode(AppDetection.Mode mode) { appDetectionMode = mode; }

    /**
     * Expects an object whose "t" holds the type code and whose "v" holds an array of event
     * objects. A missing "t" or "v", or an array element that is not an object, throws into the
     * outer catch and makes the whole result null.
     */
    public final OmConfig parseOmConfig(String omJson) {
        try {
            JSONObject json = new JSONObject(omJson);
            String type = json.getString("t");
            JSONArray jsonArray = json.getJSONArray("v");
            int eventCount = jsonArray.length();
            List<OmEvent> parsedEvents = new ArrayList<>();

            for (int i = 0; i < eventCount; i++) {
                JSONObject jsonEvent = jsonArray.getJSONObject(i);

                // Parse urls array
                List<String> urls = new ArrayList<>();
                // An event without a "u" entry is dropped without notice.
                if (jsonEvent.has("u")) {
                    try {
                        JSONArray urlsArray = jsonEvent.getJSONArray("u");
                        for (int j = 0; j < urlsArray.length(); j++) {
                            // Empty strings are filtered out, so a "u" array holding only empty
                            // strings produces no event.
                            if (!urlsArray.getString(j).isEmpty()) {
                                urls.add(urlsArray.getString(j));
                            }
                        }
                    } catch (JSONException e) {
                        // Skip this event if type mismatch
                        continue;
                    }

                    // Parse fields based on type
                    String key = "";
                    String params = "";
                    if ("d".equals(type)) {
                        // D type: only urls, k and p are empty
                        key = "";
                        params = "";
                    } else {
                        // Other types: k and p are required
                        if (jsonEvent.has("k") && jsonEvent.has("p")) {
                            key = jsonEvent.getString("k");
                            params = jsonEvent.getString("p");
                        } else {
                            // Skip if k or p is missing
                            continue;
                        }
                    }

                    // Only add events with valid urls
                    if (!urls.isEmpty()) {
                        parsedEvents.add(new OmEvent(key, params, urls));
                    }
                }
            }

            // Parsed config is valid if at least one event is valid
            if (!parsedEvents.isEmpty()) {
                return new OmConfig(type, parsedEvents);
            } else {
                return null;
            }

        } catch (JSONException e) {
            // Parsed config is invalid
            return null;
        }
    }

    public void setMediationEnabled(boolean mediationEnabled) {
        this.mediationEnabled = mediationEnabled;
    }

    /**
     * Replaces every "[max_exposure_percent]" in the impression URL; a null impression URL is left
     * as it is.
     */
    public void replaceMaxExposurePercent(int maxExposurePercent) {
        if (impressionUrl == null) return;
        impressionUrl = impressionUrl.replace("[max_exposure_percent]", String.valueOf(maxExposurePercent));
    }

    /**
     * Same substitution for "[current_exposure_percent]", which the URL loses after the first
     * call.
     */
    public void replaceCurrentExposurePercent(int currentExposurePercent) {
        if (impressionUrl == null) return;
        impressionUrl = impressionUrl.replace("[current_exposure_percent]", String.valueOf(currentExposurePercent));
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

}

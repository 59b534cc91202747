/*
 * Collects the targeting and request options for one ad request: keywords, categories, gender,
 * birthday, location, age bounds, rating, custom data, free-form extras and friendly-obstruction
 * views. The constructor creates every collection and sets the defaults, so the add and put
 * methods work at once. The getters return the live fields, so a caller's change to a returned
 * set, map or list changes this object too.
 */
package pelvarix;

import android.location.Location;
import android.view.View;

import com.vpon.ads.VponAdRequest;
import com.vpon.pojo.VponObstructView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RequestParams {
    public String customData;
    public String rating;
    public Set<String> keywords;
    public Set<String> categories;
    public VponAdRequest.Gender gender;
    public Date birthday;
    public Location location;
    public boolean testMode;
    public int minAge;
    public int maxAge;
    public HashMap<String, Object> extras;
    public List<VponObstructView> obstructions;

    public void addCategory(String category) {
        categories.add(category);
    }

    public void addKeyword(String keyword) {
        keywords.add(keyword);
    }

    /**
     * Checks the same HashSet that addKeyword fills, by exact, case-sensitive equality.
     */
    public final boolean containsKeyword(String keyword) {
        return getKeywords().contains(keyword);
    }

    public RequestParams(){
        keywords = new HashSet<>();
        categories = new HashSet<>();
        location = null;
        gender = VponAdRequest.Gender.UNSPECIFIED;
        birthday = null;
        // Requests stay in test mode until setTestMode(false) is called.
        testMode = true;
        // Both age bounds start at -1 and the rating at "-1"; nothing here checks that minAge is
        // at most maxAge.
        minAge = -1;
        maxAge = -1;
        rating = "-1";
        customData = "";
        extras = new HashMap<>();
        obstructions = new ArrayList<>();
    }

    public String getCustomData() {
        return customData;
    }
    public VponAdRequest.Gender getGender() {
        return gender;
    }
    public Set<String> getCategories() {
        return categories;
    }

    public Location getLocation() {
        return location;
    }

    public String getRating() {
        return rating;
    }
    public List<VponObstructView> getObstructions() {
        return obstructions;
    }

    public int getMinAge() {
        return minAge;
    }
    public int getMaxAge() {
        return maxAge;
    }
    public Set<String> getKeywords() {
        return keywords;
    }

    public boolean isTestMode() {
        return testMode;
    }
    /**
     * Merges into the existing set, so repeated categories collapse into one entry.
     */
    public void addCategories(Set<String> categories) {
        this.categories.addAll(categories);
    }

    /**
     * Merges into the existing set, so repeated keywords collapse into one entry.
     */
    public void addKeywords(Set<String> keywords) {
        this.keywords.addAll(keywords);
    }

    public HashMap<String, Object> getExtras() {
        return extras;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }
    @Deprecated
    public int getLegacyValue() {
        return 0;
    }
    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
    public Date getBirthday() {
        return birthday;
    }

    public void setGender(VponAdRequest.Gender gender) {
        this.gender = gender;
    }


    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }
    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    /**
     * Copies the entries into the map this object already owns instead of keeping the argument, so
     * later changes to the argument do not show up here; a null argument makes putAll throw a
     * NullPointerException.
     */
    public void setExtras(HashMap<String, Object> extras) {
        this.extras.clear();
        this.extras.putAll(extras);
    }
    public void putExtra(String key, Object value){
        extras.put(key, value);
    }

    /**
     * Logs and then appends without checking for duplicates or nulls, so the same view added twice
     * is listed twice.
     */
    public void addFriendlyObstruction(View friendlyView, VponAdRequest.FriendlyObstructionPurpose purpose, String reason) {
        LogUtil.debug("VponRequestParams", "addFriendlyObstruction, " + friendlyView + ", " + purpose + ", " + reason);
        obstructions.add(new VponObstructView(friendlyView, purpose, reason));
    }
}

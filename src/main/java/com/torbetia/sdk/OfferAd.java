/*
 * Copies an offer's fields out of its JSON at construction. Only the click flag changes after
 * that.
 */
package com.torbetia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One offer of the wall. An offer without a title or link is malformed and throws.
 */
class OfferAd {
    private final String mTitle;
    private final String mDescription;
    private final String mCategory;
    private final String mAmount;
    private final String mLogo;
    private final String mLink;
    /**
     * Starts false, and no method here sets it back.
     */
    private boolean mClicked;

    OfferAd(JSONObject json) throws JSONException {
        // JSONObject.getString throws for a missing key, so title and link are required.
        mTitle = json.getString("title");
        mLink = json.getString("link");
        // Description and category fall back to null, so readers must check them. Amount and logo
        // fall back to "".
        mDescription = Utils.getString(json, "description", null);
        mCategory = Utils.getString(json, "category", null);
        mAmount = Utils.getString(json, "amount", "");
        mLogo = Utils.getString(json, "logo", "");
    }

    String getTitle() {
        return mTitle;
    }

    String getDescription() {
        return mDescription;
    }

    String getCategory() {
        return mCategory;
    }

    String getAmount() {
        return mAmount;
    }

    String getLogo() {
        return mLogo;
    }

    String getLink() {
        return mLink;
    }

    void setClicked() {
        mClicked = true;
    }

    boolean wasClicked() {
        return mClicked;
    }
}

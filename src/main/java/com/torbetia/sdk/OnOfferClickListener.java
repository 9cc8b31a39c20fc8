/*
 * Callbacks from the offer list: an offer tapped, and a request for the next page.
 */
package com.torbetia.sdk;

interface OnOfferClickListener {

    void onOfferClicked(OfferAd offer);

    void loadNextPage();
}

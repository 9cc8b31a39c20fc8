package com.torbetia.sdk;

import java.util.List;

/**
 * Receives the offers; called on OkHttp's thread for loaded pages.
 */
interface ClientListener {

    /**
     * @param all every offer loaded since the last reset
     * @param added the offers of this page, null on a network error
     * @param currency action text with {$AMOUNT} left to fill per offer
     * @param error 0 - none, 1 - network error, 2 - no offers to display
     */
    void onItemsAdded(List<OfferAd> all, List<OfferAd> added, String currency, int error);
}

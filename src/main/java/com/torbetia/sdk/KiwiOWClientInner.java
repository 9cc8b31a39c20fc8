package com.torbetia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
Internal implementation of the offerwall client
supporting multi activity and multi caller scenarios
 */
class KiwiOWClientInner {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The offerwall server: the setting torbetia.host (a Java system property, read once).
     */
    static final String HOST = System.getProperty("torbetia.host", "https://www.torbetia.com");

    /**
     * Single process-wide client, created lazily on the first getInstance call.
     */
    private static volatile KiwiOWClientInner sInstance = null;

    /**
     * OkHttp runs both callbacks on its own worker thread, not on the UI thread.
     */
    private final Callback requestHandler = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            onRequestFailed(e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // A body that fails to read is a failed request, so the in-flight flag is cleared.
            try {
                onRequestResponse(response);
            } catch (IOException e) {
                onRequestFailed(e);
            }
        }
    };
    private String mApiKey = null, mUser = null;
    /**
     * Held weakly so that this long-lived singleton does not keep a finished listener alive.
     */
    private WeakReference<ClientListener> mListener;
    private OkHttpClient mNetworkClient = new OkHttpClient();
    // update properties
    private String mCurrency;
    private volatile List<OfferAd> mOffers;
    private volatile boolean mCurrentlyLoading;
    private String mNextUrl;

    private KiwiOWClientInner() {

    }

    /**
     * Get the instance
     * @return client instance
     */
    static KiwiOWClientInner getInstance(){

        // The second null check inside the lock keeps two racing threads from each creating an
        // instance.
        if(sInstance == null){
            synchronized (KiwiOWClient.class){
                if(sInstance == null){
                    sInstance = new KiwiOWClientInner();
                }
            }
        }

        return sInstance;
    }

    /**
     * Initializes with values to be used when fetching offers; any offers loaded before
     * are discarded and loading starts over for the new api key and user
     * @param apiKey api key
     * @param userId user id
     * @return this client
     */
    KiwiOWClientInner updateValues(String apiKey, String userId){
        mApiKey = apiKey;
        mUser   = userId;

        resetValues();

        Log.i("Kiwi Client","setting values: api key - " + mApiKey + ", user id - " + mUser);

        return this;
    }

    /**
     * Get the api key being used
     * @return api key
     */
    String getApiKey() {
        return mApiKey;
    }

    /**
     * Get the user id being used
     * @return user id
     */

    String getUserId() {
        return mUser;
    }

    /**
     * Shows the offerwall activity
     * @param activity activity to start the offerwall from
     */
    void showOfferWall(Activity activity){

        // Blank or whitespace-only values are rejected as well as null ones.
        if(mApiKey == null || mApiKey.trim().length() == 0 || mUser == null || mUser.trim().length() == 0){
            throw new IllegalStateException("Must init api key and user id (api key: " + mApiKey + ", user: " + mUser + ")");
        }

        // Discard earlier pages so the new wall starts from the first page.
        resetValues();

        Intent intent = new Intent(activity, TorbeTiaActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Resets the internal properties to re initiate the fetch of ads
     */
    private void resetValues(){
        mCurrency = null;
        mOffers = null;
        mCurrentlyLoading = false;
        // First page only; later pages use next_page_url from each response.
        mNextUrl = HOST + "/ajax-get-wall";
    }

    /**
     * When attaching a listener, it first checks if there are offers available from before
     * and immediately invokes the listener with the latest offers
     * if there are no offers available and no call is loading, it triggers another offer load
     * otherwise the listener is assigned and waits for the pending response to return
     * @param listener listener to notify
     */
    void setListener(ClientListener listener) {
        // A null listener is stored as well, which detaches the previous one.
        mListener = new WeakReference<>(listener);

        if(listener != null){

            // Cached offers go to the new listener at once with error 0. Otherwise a load starts,
            // unless one is already pending, in which case its response reaches this listener.
            if(mOffers != null && mOffers.size() != 0){
                // error codes: 0 - none, 1 - network error, 2 - no offers to display
                int error = 0;
                if( mOffers == null ){
                    error = 1;
                } else if(mOffers.size() == 0){
                    error = 2;
                }

                listener.onItemsAdded(mOffers, mOffers, mCurrency, error);
            } else if(!mCurrentlyLoading){
                requestAds(mNextUrl);
            }
        }
    }

    /**
     * Loading next set of ads
     */
    void loadNext(){
        // Null once a response has no next_page_url, so paging stops after the last page.
        if(mNextUrl != null){
            requestAds(mNextUrl);
        }
    }

    /**
     * Loading next set of offers using library
     */
    private void requestAds(String url){

        // This flag drops duplicate requests while one is in flight. It is cleared on failure,
        // after a response, or when building the body fails.
        if(!mCurrentlyLoading){
            mCurrentlyLoading = true;
            try{
                //building the json body
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("hash",getApiKey());
                jsonParams.put("sub_id",getUserId());
                jsonParams.put("platform",1);
                jsonParams.put("version",getVersion());

                //construct request body
                RequestBody body = RequestBody.create(JSON, jsonParams.toString());
                //construct request
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

                // Asynchronous; the result arrives later through requestHandler.
                mNetworkClient.newCall(request).enqueue(requestHandler);
            } catch(JSONException e){
                e.printStackTrace();
                mCurrentlyLoading = false;
            }
        }
    }

    /**
     * Handles failure of requesting ads
     * @param e failure cause
     */
    private void onRequestFailed(IOException e) {
        mCurrentlyLoading = false;
        Log.e("Kiwi Client","onFailure: failure while fetching offers - ",e);
        if(mListener != null){
            ClientListener listener = mListener.get();
            if( listener != null ){
                // The listener keeps the offers already loaded, gets null as the new page, and
                // gets error 1.
                listener.onItemsAdded(mOffers, null, mCurrency, 1);
            }
        }
    }

    /**
     * Handles receiving ads, this is received on a background thread context
     * @param response http response to handle
     * @throws IOException
     */
    private void onRequestResponse(Response response) throws IOException {

        int error;
        List<OfferAd> merge = null;

        // Any status other than 200 reports error 1 and leaves the loaded offers unchanged.
        if( 200 == response.code() ){
            // Copy-on-write, so the UI thread can read the list while a page is added to it, and
            // held locally, so a reset on the UI thread meanwhile cannot null it under the loop.
            List<OfferAd> all = mOffers;
            if(all == null){
                mOffers = all = new CopyOnWriteArrayList<>();
            }

            // Stays 2 unless this page yields at least one offer, and also when the JSON fails to
            // parse.
            error = 2;
            ResponseBody body = response.body();
            String string = body.string();
            body.close();

            try {
                JSONObject json = new JSONObject(string);
                String currency = Utils.getString(json, "currency", null);

                if(currency != null){
                    // The currency name fills {$COIN}; {$AMOUNT} is left in the string for the
                    // adapter to fill per offer.
                    mCurrency = Utils.replaceString("{$AMOUNT} {$COIN}","{$COIN}",currency);
                }

                // A missing "offers" key throws, which lands in the catch below with error still
                // 2.
                JSONObject offers = json.getJSONObject("offers");

                if(offers != null){
                    mNextUrl = Utils.getString(offers,"next_page_url",null);
                    JSONArray arrOffers = offers.getJSONArray("data");

                    if(arrOffers != null){

                        merge = new LinkedList<>();

                        // If one offer fails to parse, the rest of the page is skipped, but offers
                        // added before it stay in both lists.
                        for(int i = 0, endI = arrOffers.length();i < endI;i++){
                            JSONObject jsonOffer = arrOffers.getJSONObject(i);
                            OfferAd ad = new OfferAd(jsonOffer);
                            merge.add(ad);
                            // merge holds only this page, while all (mOffers) accumulates every
                            // page loaded since the last reset.
                            all.add(ad);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            response.close();
            error = 1;
        }

        if (merge != null) {
            Log.i("Kiwi Client", "onResponse: number of offers received - " + merge.size());
        } else {
            Log.i("Kiwi Client","onResponse: no offers");
        }

        // Cleared before the listener is told, as on failure, so the next page asked for by the
        // rows this page shows is not dropped.
        mCurrentlyLoading = false;

        if(mListener != null){
            ClientListener listener = mListener.get();
            if( listener != null){
                if(merge != null && merge.size() > 0){
                    error = 0;
                }
                listener.onItemsAdded(mOffers, merge, mCurrency, error);
            }
        }
    }

    /**
     * Get the offer wall lib version
     * @return string form of lib version (major.minor.patch)
     */
    static String getVersion() {

        // Sent as "version" in every offers request.
        return "1.0.7";
    }
}

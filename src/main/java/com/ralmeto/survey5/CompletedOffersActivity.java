/*
 * Shows the signed-in user's completed offers in a list. onCreate sets up the screen. Then, if a
 * network is available, it posts an empty form to Constants.COMPLETEDOFFER through
 * CompletedOfferAsync, which authenticates with the key kept by SessionManager. The background
 * step returns the raw body or null. onPostExecute runs on the main thread: it saves any fresh
 * authKey and binds the parsed offers to the RecyclerView, or it shows an error dialog and logs
 * out on error code 404.
 */
package com.ralmeto.survey5;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ralmeto.survey5.Adapters.CompletedOffersAdapter;
import com.ralmeto.survey5.ClassFiles.ConnectionLossDialog;
import com.ralmeto.survey5.ClassFiles.Constants;
import com.ralmeto.survey5.ClassFiles.CustomDialogbox;
import com.ralmeto.survey5.ClassFiles.SessionManager;
import com.ralmeto.survey5.Models.CompletedOffers;
import com.ralmeto.survey5.Models.GiftCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class CompletedOffersActivity extends AppCompatActivity {
    RecyclerView rvOffers;
    ArrayList<CompletedOffers> offersArrayList;
    CompletedOffersAdapter offersAdapter;
    SessionManager session;
    /**
     * User details read from SessionManager in init; the BEARER entry is sent as the authKey
     * header of every request.
     */
    HashMap<String, String> bearer;
    public FormBody.Builder formBody;
    Button btn_back;
    ArrayList<GiftCard> arrayGiftCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_offers);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        // init has to run before the listener below and before the request, because it assigns
        // btn_back, session and bearer.
        init();

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        if (Constants.isNetworkAvailable(this)) {
            try {
                formBody = new FormBody.Builder();
                // The form has no fields, so the POST body is empty; the endpoint URL is passed as
                // the task's only argument and read back as arg0[0].
                new CompletedOfferAsync(formBody.build()).execute(Constants.COMPLETEDOFFER);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ConnectionLossDialog.showAleartDialog("Error", "No internet connection", CompletedOffersActivity.this);
        }

    }

    private void init() {
        offersArrayList = new ArrayList<CompletedOffers>();
        rvOffers = findViewById(R.id.rv_offer);
        session = new SessionManager(this);
        bearer = session.getUserDetails();
        // The action bar's logout button is reused as a back button: its background becomes a back
        // arrow, and the click handler in onCreate finishes the activity.
        btn_back = findViewById(R.id.btn_logout);
        btn_back.setBackgroundResource(R.drawable.ic_arrow_back_black_24dp);
    }

    public class CompletedOfferAsync extends AsyncTask<String, Integer, String> {
        RequestBody requestBody;
        /**
         * Each task builds its own client: up to one minute to connect or send the body, and three
         * minutes to read the answer.
         */
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES)
                .build();

        public CompletedOfferAsync(RequestBody requestBody) {
            this.requestBody = requestBody;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            Request.Builder builder = new Request.Builder();
            // Two credentials go out together: a fixed bearer header and the per-user key taken
            // from the session map.
            builder.addHeader("bearer", "YOUR_API_BEARER_TOKEN");
            builder.addHeader("authKey", bearer.get("BEARER"));
            builder.post(requestBody);
            builder.url(arg0[0]);
            Request request = builder.build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                // Any failure, including a network error, is caught and becomes a null result,
                // which onPostExecute reports as a generic error.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("Comp_Offer_Response", s != null ? "response received" : "no response");
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A response may carry a replacement key; it is saved before is_error is
                    // checked, so it is kept even on an error response.
                    if (jsonObject.has("authKey")) {
                        String authKey = jsonObject.getString("authKey");
                        session.createRegisterSession(authKey);
                    }
                    if (!jsonObject.getBoolean("is_error")) {
                        // An empty array leaves the adapter unset, so the list stays blank with no
                        // message.
                        if (jsonObject.getJSONArray("completedoffers").length() > 0) {

                            for (int i = 0; i < jsonObject.getJSONArray("completedoffers").length(); i++) {
                                JSONObject offerObject = jsonObject.getJSONArray("completedoffers").getJSONObject(i);
                                CompletedOffers completedOffers = new CompletedOffers(offerObject.getString("offerName"), offerObject.getString("offerPoints"),
                                        offerObject.getString("idCompletedOffer"), offerObject.getString("createdAt"), offerObject.getString("SrNo"));
                                offersArrayList.add(completedOffers);
                                // The adapter and layout manager are rebuilt after each added
                                // item; after the last pass the RecyclerView shows the whole list.
                                offersAdapter = new CompletedOffersAdapter(offersArrayList, CompletedOffersActivity.this);
                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                                rvOffers.setLayoutManager(layoutManager);
                                rvOffers.setAdapter(offersAdapter);

                            }
                        }
                    } else {
                        CustomDialogbox.showAleartDialog("Error", jsonObject.getString("message"), CompletedOffersActivity.this);
                        if (jsonObject.has("error_code")) {
                            // error_code arrives as a string and is parsed. The value "404" logs
                            // the user out and closes the screen. A non-numeric code throws here
                            // and falls into the catch below, which shows a second dialog.
                            if (Integer.parseInt(jsonObject.getString("error_code")) == 404) {
                                session.logoutUser();
                                finish();
                            }

                        }

                    }
                } catch (Exception e) {
                    // Reached on malformed JSON or on a missing field such as is_error,
                    // completedoffers or one of the offer keys.
                    CustomDialogbox.showAleartDialog("Error", "Please try again", CompletedOffersActivity.this);
                }
            } else {
                CustomDialogbox.showAleartDialog("Error", "Something went wrong. Please try again", CompletedOffersActivity.this);
            }
        }
    }
}

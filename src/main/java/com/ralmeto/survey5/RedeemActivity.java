/*
 * Shows the gift cards a user can redeem in a RecyclerView, runs the server exchanges that redeem
 * one, and offers a side navigation drawer that links to other screens. onCreate posts an empty
 * form to Constants.GIFTCARDS and fills arrayGiftCard from the reply. A tap on card id "3" goes
 * through PaypalGiftCardAsync and PaypalDialog. Any other id goes through RedeemDialog,
 * RequestGiftCardAsync and, for unverified users, EmailAddressVerifiedDialog. Both chains end in
 * FinalRequestGiftCardAsync posting to Constants.REQUEST. All tasks share session, the bearer map
 * and the formBody field, and any reply can carry a new authKey or an error_code that ends the
 * session.
 */
package com.ralmeto.survey5;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmeto.survey5.Adapters.GiftCardAdapter;
import com.ralmeto.survey5.ClassFiles.ConnectionLossDialog;
import com.ralmeto.survey5.ClassFiles.Constants;
import com.ralmeto.survey5.ClassFiles.CustomDialogbox;
import com.ralmeto.survey5.ClassFiles.SessionManager;
import com.ralmeto.survey5.Models.GiftCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * The activity is its own drawer item listener, which is why init registers this on
 * navigationView.
 */
public class RedeemActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Created in init and used by every task: replies carrying authKey are passed to
     * createRegisterSession, and an error_code of 404 calls logoutUser.
     */
    SessionManager session;
    RecyclerView rv_gift_card;
    /**
     * Starts empty in init and is handed to GiftCardAdapter in onCreate; GiftCardAsync appends the
     * parsed cards to it.
     */
    ArrayList<GiftCard> arrayGiftCard;
    GiftCardAdapter giftCardAdapter;
    /**
     * User details read from the session once in init; every task reads its "BEARER" entry for the
     * authKey header and none of them fetch the details again.
     */
    HashMap<String, String> bearer;
    /**
     * Set only when a successful gift card reply contains countryCode; otherwise it keeps the
     * field default of null.
     */
    String countryCode;
    /**
     * Launch intent kept so PaypalDialog can prefill the amount from its "usertotalbalance" extra.
     */
    Intent intent;
    Button btn_menu;


    DrawerLayout drawer;
    NavigationView navigationView;
    /**
     * Shared builder that each flow reassigns just before a request. Each flow calls build() at
     * once and passes the body into its task, so a later reassignment does not alter a request
     * already handed off.
     */
    public FormBody.Builder formBody;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_redeem);

        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM replaces every other display flag, so
        // the bar shows just the custom layout set next.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);

        // init has to follow setContentView because it looks up views in that layout. It has to
        // precede the request because the tasks read session and bearer.
        init();

        // The card list is fetched only when a network is available; without one an error dialog
        // appears and the list stays empty.
        if (Constants.isNetworkAvailable(RedeemActivity.this)) {
            try {
                formBody = new FormBody.Builder();
                // The task starts before giftCardAdapter is created below. That is fine because
                // onPostExecute runs on the main thread, which cannot happen until onCreate
                // returns. The body is an empty form.
                new GiftCardAsync(formBody.build()).execute(Constants.GIFTCARDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ConnectionLossDialog.showAleartDialog("Error", "No internet connection", RedeemActivity.this);
        }

        // Custom action bar button that closes the drawer when it is open at the start edge and
        // opens it otherwise.
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the drawer up by id again rather than using the drawer field; both refer
                // to R.id.drawer_layout.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });

        // Callback from the adapter with the tapped card's id and note. It chooses the redemption
        // chain: id "3" asks the server first and then shows PaypalDialog, while every other id
        // asks the user to confirm first in RedeemDialog.
        giftCardAdapter = new GiftCardAdapter(arrayGiftCard, RedeemActivity.this, new GiftCardAdapter.RedeemPoints() {
            @Override
            public void onClick(String gcId, String paypalnote) {
                // The id is compared as text, so only the exact string "3" takes this branch; for
                // example "03" falls through to RedeemDialog.
                if (gcId.equalsIgnoreCase("3")) {
                    if (Constants.isNetworkAvailable(RedeemActivity.this)) {
                        try {
                            formBody = new FormBody.Builder();
                            formBody.add("idGiftCard", gcId);
                            // Posts idGiftCard to Constants.CHECK_REQUEST. The note travels with
                            // the task so the dialog opened from its reply can show it.
                            new PaypalGiftCardAsync(formBody.build(), gcId, paypalnote).execute(Constants.CHECK_REQUEST);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ConnectionLossDialog.showAleartDialog("Error", "No internet connection", RedeemActivity.this);
                    }
                } else {
                    // The card's note becomes the dialog body, and this activity is the dialog's
                    // context.
                    RedeemDialog("Note", paypalnote, gcId, RedeemActivity.this);
                }
            }
        });

        // LinearLayoutManager lays the cards out as a single vertical column.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rv_gift_card.setLayoutManager(layoutManager);

        rv_gift_card.setItemAnimator(new DefaultItemAnimator());

        rv_gift_card.setAdapter(giftCardAdapter);

    }

    /**
     * Binds views, reads the session and wires the drawer. onCreate calls it once, right after
     * setContentView.
     */
    private void init() {

        session = new SessionManager(RedeemActivity.this);
        bearer = session.getUserDetails();

        arrayGiftCard = new ArrayList<>();
        rv_gift_card = findViewById(R.id.rv_gift_card);
        btn_menu = findViewById(R.id.btn_logout);

        intent = getIntent();
        drawer = findViewById(R.id.drawer_layout);

        // Registering the toggle as a drawer listener lets it follow open and close events, and
        // syncState matches its indicator to the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Back closes an open drawer first, and leaves the screen only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each item id is tested in its own if. Since menu ids differ, at most one branch runs. The
     * drawer is then closed and true returned for every item, including ids matched by no branch.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Terms and privacy both open PDFActivity and differ only in the PDFType extra, "FAQ" or
        // "Privacy".
        if (id == R.id.nav_terms) {

            Intent term = new Intent(RedeemActivity.this, PDFActivity.class);
            term.putExtra("PDFType", "FAQ");
            startActivity(term);
        }
        if (id == R.id.nav_inviate) {
            shareTextUrl();
        }
        if (id == R.id.nav_completed_offers) {
            Intent completed_offers = new Intent(RedeemActivity.this, CompletedOffersActivity.class);
            startActivity(completed_offers);
        }
        if (id == R.id.nav_rate) {
            // The store page URL is built from getPackageName, so it always points at the
            // installed package.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(i);
        }
        if (id == R.id.nav_privacy_policy) {
            Intent privacy = new Intent(RedeemActivity.this, PDFActivity.class);
            privacy.putExtra("PDFType", "Privacy");
            startActivity(privacy);
        }
        // NEW_TASK together with CLEAR_TASK empties the task before MainActivity starts, so
        // pressing back from home cannot return here.
        if (id == R.id.nav_home) {
            Intent home = new Intent(RedeemActivity.this, MainActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(home);
        }
        if (id == R.id.nav_contact_us) {
            // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle mail
            // addresses; the subject is prefilled and the chooser gets a null title.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@rewards.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Let us help!");
            startActivity(Intent.createChooser(intent, null));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens the system share chooser with the app name as subject and an invite text that ends in
     * the store link for this package.
     */
    private void shareTextUrl() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the started share activity to be removed when
        // the task is reset, so reopening the app from the launcher comes back to the app's own
        // screens.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, "Invite your friends to earn money. " + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());

        startActivity(Intent.createChooser(share, "Share text to..."));
    }

    /**
     * Confirmation dialog for every card except "3": it shows title and note. OK posts idGiftCard
     * to Constants.CHECK_REQUEST through RequestGiftCardAsync, whose reply decides whether an
     * email is still needed. Cancel only dismisses.
     */
    public void RedeemDialog(String title, String note, String giftCardId, final Context mContext) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.redeem_dialogue);
        // The animation style is set on the window before show, so both opening and closing use
        // DialogAnimation_2.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        TextView textTitle = dialog.findViewById(R.id.textTitle);
        TextView textDialog = dialog.findViewById(R.id.textDialog);
        Button btnok = dialog.findViewById(R.id.btn_okay);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the network check, so it closes even when the
                // no-connection dialog is shown instead.
                dialog.dismiss();

                if (Constants.isNetworkAvailable(mContext)) {
                    try {
                        formBody = new FormBody.Builder();
                        formBody.add("idGiftCard", giftCardId);
                        // The id is also stored on the task so its onPostExecute can reuse it in
                        // the follow-up request.
                        new RequestGiftCardAsync(formBody.build(), giftCardId).execute(Constants.CHECK_REQUEST);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ConnectionLossDialog.showAleartDialog("Error", "No internet connection", mContext);
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        textDialog.setText(note);
        textTitle.setText(title);

        dialog.show();
    }


    /**
     * Asks an unverified user for an email address. OK checks the text and, only when it passes,
     * dismisses and posts idGiftCard and emailAddress to Constants.REQUEST. On a failed check the
     * dialog stays open with an error on the field.
     */
    public void EmailAddressVerifiedDialog(String title, String note, String giftCardId, final Context mContext) {
        final Dialog pdialog = new Dialog(mContext);
        pdialog.setContentView(R.layout.email_verifed_dialogue);
        pdialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        TextView textTitle = pdialog.findViewById(R.id.textTitle);
        TextView textDialog = pdialog.findViewById(R.id.textDialog);
        Button btnok = pdialog.findViewById(R.id.btn_okay);
        Button btn_cancel = pdialog.findViewById(R.id.btn_cancel);
        // In this layout the email field has the id amount.
        final EditText edt_enter_email = pdialog.findViewById(R.id.amount);

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check trims the text, so a field holding only spaces counts as empty.
                if (TextUtils.isEmpty(edt_enter_email.getText().toString().trim())) {
                    edt_enter_email.requestFocus();
                    edt_enter_email.setError("Enter Email Id");
                } else if (!edt_enter_email.getText().toString().replaceAll(" ", "").trim().matches("[a-zA-Z0-9\\+\\.\\_\\%\\'\\\"\\\"\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")) {
                    // On failure the stripped text is written back into the field, so the user
                    // sees exactly what was checked.
                    edt_enter_email.setText(edt_enter_email.getText().toString().replaceAll(" ", "").trim());
                    edt_enter_email.requestFocus();
                    edt_enter_email.setError("Please enter valid Email ID");
                } else {
                    pdialog.dismiss();
                    if (Constants.isNetworkAvailable(mContext)) {
                        try {
                            formBody = new FormBody.Builder();
                            formBody.add("idGiftCard", giftCardId);
                            formBody.add("emailAddress", edt_enter_email.getText().toString().replaceAll(" ", "").trim());
                            // The address sent is the same stripped text that passed the pattern.
                            new FinalRequestGiftCardAsync(formBody.build()).execute(Constants.REQUEST);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ConnectionLossDialog.showAleartDialog("Error", "No internet connection", mContext);
                    }
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdialog.dismiss();
            }
        });

        textDialog.setText(note);
        textTitle.setText(title);

        pdialog.show();
    }

    /**
     * Dialog for card "3". When IsVerified is "0" it shows the email field and requires a valid
     * address. Any other value hides the field and skips the check. OK posts amount and
     * idGiftCard, plus emailAddress when unverified, to Constants.REQUEST.
     */
    public void PaypalDialog(String title, String note, String giftCardId, final Context mContext, String IsVerified) {
        final Dialog pdialog = new Dialog(mContext);
        pdialog.setContentView(R.layout.paypal_dialogue);
        pdialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        TextView textTitle = pdialog.findViewById(R.id.textTitle);
        TextView textDialog = pdialog.findViewById(R.id.textDialog);
        Button btnok = pdialog.findViewById(R.id.btn_okay);
        Button btn_cancel = pdialog.findViewById(R.id.btn_cancel);
        final EditText edt_enter_email = pdialog.findViewById(R.id.edt_enter_email);
        if (IsVerified.equalsIgnoreCase("0")) {
            edt_enter_email.setVisibility(View.VISIBLE);
        } else {
            edt_enter_email.setVisibility(View.GONE);
        }

        final EditText edtamount = pdialog.findViewById(R.id.amount);
        // The amount starts as the launch intent's "usertotalbalance" extra.
        edtamount.setText(intent.getStringExtra("usertotalbalance"));
        // Moves the cursor to the end of the prefilled amount, so typing continues after it.
        edtamount.setSelection(edtamount.getText().length());

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IsVerified is tested again here, so the click path always matches the field
                // visibility chosen above.
                if (IsVerified.equalsIgnoreCase("0")) {
                    if (TextUtils.isEmpty(edt_enter_email.getText().toString().trim())) {
                        edt_enter_email.requestFocus();
                        edt_enter_email.setError("Enter Email Id");
                    } else if (!edt_enter_email.getText().toString().replaceAll(" ", "").trim().matches("[a-zA-Z0-9\\+\\.\\_\\%\\'\\\"\\\"\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")) {
                        edt_enter_email.setText(edt_enter_email.getText().toString().replaceAll(" ", "").trim());
                        edt_enter_email.requestFocus();
                        edt_enter_email.setError("Please enter valid Email ID");
                    } else {
                        pdialog.dismiss();
                        if (Constants.isNetworkAvailable(mContext)) {
                            try {
                                formBody = new FormBody.Builder();
                                formBody.add("emailAddress", edt_enter_email.getText().toString().replaceAll(" ", "").trim());
                                // The amount goes into the form as the field's raw text, without
                                // parsing.
                                formBody.add("amount", "" + edtamount.getText().toString());
                                formBody.add("idGiftCard", giftCardId);
                                new FinalRequestGiftCardAsync(formBody.build()).execute(Constants.REQUEST);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ConnectionLossDialog.showAleartDialog("Error", "No internet connection", mContext);
                        }
                    }
                } else {
                    // Verified path: the email field is hidden, so the request carries only amount
                    // and idGiftCard.
                    pdialog.dismiss();
                    if (Constants.isNetworkAvailable(mContext)) {
                        try {
                            formBody = new FormBody.Builder();
                            formBody.add("amount", "" + edtamount.getText().toString());
                            formBody.add("idGiftCard", giftCardId);
                            new FinalRequestGiftCardAsync(formBody.build()).execute(Constants.REQUEST);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ConnectionLossDialog.showAleartDialog("Error", "No internet connection", mContext);
                    }
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdialog.dismiss();
            }
        });

        textDialog.setText(note);
        textTitle.setText(title);

        pdialog.show();
    }


    /**
     * Fetches the card list: it posts the given body to params[0], and then on the main thread
     * either appends parsed cards to arrayGiftCard or shows the server's error.
     */
    public class GiftCardAsync extends AsyncTask<String, Integer, String> {

        /**
         * Each task instance builds its own client. A call that takes more than 1 minute to
         * connect, 1 minute to write or 3 minutes to read throws, and doInBackground then returns
         * null.
         */
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES) // connect timeout
                .writeTimeout(1, TimeUnit.MINUTES) // write timeout
                .readTimeout(3, TimeUnit.MINUTES) // read timeout
                .build();
        RequestBody requestBody;

        public GiftCardAsync(RequestBody requestBody) {
            this.requestBody = requestBody;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Request.Builder builder = new Request.Builder();
            // Every request carries a fixed bearer header and the session's "BEARER" entry as
            // authKey. params[0] must be the endpoint URL.
            builder.addHeader("bearer", "YOUR_BEARER_TOKEN");
            builder.addHeader("authKey", bearer.get("BEARER"));
            builder.post(requestBody);
            builder.url(params[0]);

            Request request = builder.build();

            try {
                // execute blocks this background thread. A response with any HTTP status still
                // returns its body text, so null comes only from a thrown exception such as a
                // network failure or timeout.
                okhttp3.Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("Redeem_Response", "" + result);
            // A null result means the call threw, and it gets the same generic dialog as a reply
            // that cannot be parsed.
            if (result != null) {
                try {
                    JSONObject _JsnObjResult = new JSONObject(result);
                    // A new authKey in the reply is passed to session.createRegisterSession before
                    // is_error is checked, so this also happens on error replies.
                    if (_JsnObjResult.has("authKey")) {
                        String KEY_BEARER = _JsnObjResult.getString("authKey");
                        session.createRegisterSession(KEY_BEARER);
                    }
                    // getBoolean throws when is_error is missing, which lands in the catch and
                    // shows the generic error dialog.
                    if (!_JsnObjResult.getBoolean("is_error")) {
                        if (_JsnObjResult.has("countryCode")) {
                            countryCode = _JsnObjResult.getString("countryCode");
                        }

                        // Each card needs all six string fields. If one is missing, JSONException
                        // moves control to the catch, and cards added before it stay in the list.
                        // notifyDataSetChanged runs after every card, so the list refreshes as
                        // each card is appended.
                        if (_JsnObjResult.getJSONArray("giftCards").length() > 0) {
                            for (int cnt = 0; cnt < _JsnObjResult.getJSONArray("giftCards").length(); cnt++) {
                                JSONObject object = _JsnObjResult.getJSONArray("giftCards").getJSONObject(cnt);

                                GiftCard giftCard = new GiftCard(object.getString("idGiftCard"),
                                        object.getString("giftCardName"), object.getString("giftCardImage"),
                                        object.getString("giftCardPoints"), object.getString("isActive"),
                                        object.getString("giftCardNotes"));
                                arrayGiftCard.add(giftCard);
                                giftCardAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        CustomDialogbox.showAleartDialog("Error", _JsnObjResult.getString("message"), RedeemActivity.this);
                        // error_code is read as a string and parsed. A value of 404 logs the user
                        // out and finishes this screen after the message dialog is shown. A
                        // non-numeric code throws into the catch, which adds the generic dialog on
                        // top.
                        if (_JsnObjResult.has("error_code")) {
                            if (Integer.parseInt(_JsnObjResult.getString("error_code")) == 404) {
                                session.logoutUser();
                                finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    CustomDialogbox.showAleartDialog("Error", "Something went wrong. Please try again", RedeemActivity.this);
                }
            } else {
                CustomDialogbox.showAleartDialog("Error", "Something went wrong. Please try again", RedeemActivity.this);
            }
        }
    }

    /**
     * Check step for cards other than "3". On success, an isUserVerified of "0" opens
     * EmailAddressVerifiedDialog. Any other value skips the email and posts idGiftCard straight to
     * Constants.REQUEST.
     */
    public class RequestGiftCardAsync extends AsyncTask<String, Integer, String> {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES) // connect timeout
                .writeTimeout(1, TimeUnit.MINUTES) // write timeout
                .readTimeout(3, TimeUnit.MINUTES) // read timeout
                .build();
        RequestBody requestBody;
        /**
         * Card id from RedeemDialog, carried over into the follow-up request.
         */
        String id;

        public RequestGiftCardAsync(RequestBody requestBody, String id) {
            this.requestBody = requestBody;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Request.Builder builder = new Request.Builder();
            builder.addHeader("bearer", "YOUR_BEARER_TOKEN");
            builder.addHeader("authKey", bearer.get("BEARER"));
            builder.post(requestBody);
            builder.url(params[0]);

            Request request = builder.build();

            try {
                okhttp3.Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("Redeem_Cherequ_Response", "" + result);
            if (result != null) {
                try {
                    JSONObject _JsnObjResult = new JSONObject(result);
                    if (_JsnObjResult.has("authKey")) {
                        String KEY_BEARER = _JsnObjResult.getString("authKey");
                        session.createRegisterSession(KEY_BEARER);
                    }
                    if (!_JsnObjResult.getBoolean("is_error")) {

                        // Only the text "0" counts as unverified. A missing isUserVerified key
                        // throws into the catch.
                        if (_JsnObjResult.getString("isUserVerified").equalsIgnoreCase("0")) {
                            EmailAddressVerifiedDialog("Noted", "Enter your email address to verify your account.", id, RedeemActivity.this);
                        } else {
                            // The follow-up request starts from this main-thread callback, and the
                            // network is not checked again before it.
                            formBody = new FormBody.Builder();
                            formBody.add("idGiftCard", id);
                            new FinalRequestGiftCardAsync(formBody.build()).execute(Constants.REQUEST);
                        }

                    } else {
                        CustomDialogbox.showAleartDialog("Error", _JsnObjResult.getString("message"), RedeemActivity.this);
                        if (_JsnObjResult.has("error_code")) {
                            if (Integer.parseInt(_JsnObjResult.getString("error_code")) == 404) {
                                session.logoutUser();
                                finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    CustomDialogbox.showAleartDialog("Error", "Something went wrong. Please try again", RedeemActivity.this);
                }
            } else {
                CustomDialogbox.showAleartDialog("Error", "Something went wrong. Please try again", RedeemActivity.this);
            }
        }
    }

    /**
     * Check step for card "3". On success it always opens PaypalDialog with the stored note,
     * passing "0" when isUserVerified is "0" and "1" for any other value.
     */
    public class PaypalGiftCardAsync extends AsyncTask<String, Integer, String> {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES) // connect timeout
                .writeTimeout(1, TimeUnit.MINUTES) // write timeout
                .readTimeout(3, TimeUnit.MINUTES) // read timeout
                .build();
        RequestBody requestBody;
        String id;
        /**
         * Note from the adapter that becomes PaypalDialog's text.
         */
        String paypalnote;

        public PaypalGiftCardAsync(RequestBody requestBody, String id, String note) {
            this.requestBody = requestBody;
            this.id = id;
            this.paypalnote = note;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Request.Builder builder = new Request.Builder();
            builder.addHeader("bearer", "YOUR_BEARER_TOKEN");
            builder.addHeader("authKey", bearer.get("BEARER"));
            builder.post(requestBody);
            builder.url(params[0]);

            Request request = builder.build();

            try {
                okhttp3.Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("paypal_Cherequ_Response", "" + result);
            if (result != null) {
                try {
                    JSONObject _JsnObjResult = new JSONObject(result);
                    if (_JsnObjResult.has("authKey")) {
                        String KEY_BEARER = _JsnObjResult.getString("authKey");
                        session.createRegisterSession(KEY_BEARER);
                    }
                    if (!_JsnObjResult.getBoolean("is_error")) {

                        if (_JsnObjResult.getString("isUserVerified").equalsIgnoreCase("0")) {
                            PaypalDialog("Note", paypalnote, id, RedeemActivity.this, "0");
                        } else {
                            PaypalDialog("Note", paypalnote, id, RedeemActivity.this, "1");
                        }

                    } else {
                        CustomDialogbox.showAleartDialog("Error", _JsnObjResult.getString("message"), RedeemActivity.this);
                        if (_JsnObjResult.has("error_code")) {
                            if (Integer.parseInt(_JsnObjResult.getString("error_code")) == 404) {
                                session.logoutUser();
                                finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    CustomDialogbox.showAleartDialog("Error", "Something went wrong. Please try again", RedeemActivity.this);
                }
            } else {
                CustomDialogbox.showAleartDialog("Error", "Something went wrong. Please try again", RedeemActivity.this);
            }
        }
    }

    /**
     * Last request of both chains. Its body holds idGiftCard and, depending on the flow,
     * emailAddress and amount. Success shows the server's message in a "success" dialog. Error
     * shows the message, and a 404 code also logs out and finishes.
     */
    public class FinalRequestGiftCardAsync extends AsyncTask<String, Integer, String> {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES) // connect timeout
                .writeTimeout(1, TimeUnit.MINUTES) // write timeout
                .readTimeout(3, TimeUnit.MINUTES) // read timeout
                .build();
        RequestBody requestBody;
        String id;

        public FinalRequestGiftCardAsync(RequestBody requestBody) {
            this.requestBody = requestBody;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Request.Builder builder = new Request.Builder();
            builder.addHeader("bearer", "YOUR_BEARER_TOKEN");
            // The authKey comes from the bearer map read in init, the same as for the other tasks.
            builder.addHeader("authKey", bearer.get("BEARER"));
            builder.post(requestBody);
            builder.url(params[0]);

            Request request = builder.build();
            try {
                okhttp3.Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("Redeem_rwwwwwwwwe", "" + result);
            if (result != null) {
                try {
                    JSONObject _JsnObjResult = new JSONObject(result);
                    if (_JsnObjResult.has("authKey")) {
                        String KEY_BEARER = _JsnObjResult.getString("authKey");
                        session.createRegisterSession(KEY_BEARER);
                    }
                    if (!_JsnObjResult.getBoolean("is_error")) {
                        // On success the server's message text is shown as sent, and the screen
                        // stays open.
                        CustomDialogbox.showAleartDialog("success", _JsnObjResult.getString("message"), RedeemActivity.this);

                    } else {
                        CustomDialogbox.showAleartDialog("Error", _JsnObjResult.getString("message"), RedeemActivity.this);
                        if (_JsnObjResult.has("error_code")) {
                            if (Integer.parseInt(_JsnObjResult.getString("error_code")) == 404) {
                                session.logoutUser();
                                finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    CustomDialogbox.showAleartDialog("Error", "Something went wrong. Please try again", RedeemActivity.this);
                }
            } else {
                CustomDialogbox.showAleartDialog("Error", "Something went wrong. Please try again", RedeemActivity.this);
            }
        }
    }

}

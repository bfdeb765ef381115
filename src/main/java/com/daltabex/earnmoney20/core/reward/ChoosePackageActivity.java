/*
 * Lets the user choose a top-up package for a phone number and send a payment request for it. The
 * number's lookup result arrives as JSON in the launching intent. onCreate parses that result,
 * then bindViews shows one of two things: the detected operator's packages in a grid, or a spinner
 * of alternative operators when none was detected. setupListeners wires up the spinner, the
 * add-operator text and the confirm button. Picking an operator runs LookNumberTask, which
 * replaces the package grid and sets selectedOperatorSlug. Confirming builds a payment from the
 * chosen package and runs PaymentTask, which reports the outcome in a dialog whose OK button
 * closes the activity.
 */
package com.daltabex.earnmoney20.core.reward;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.daltabex.earnmoney20.R;
import com.daltabex.earnmoney20.core.reward.model.AltOperator;
import com.daltabex.earnmoney20.core.reward.model.InputModel;
import com.daltabex.earnmoney20.core.reward.model.LookNumber;
import com.daltabex.earnmoney20.core.reward.model.LookNumberResponse;
import com.daltabex.earnmoney20.core.reward.model.PurchasePaymentResponse;

import java.util.Collections;
import java.util.Comparator;

import unnamed.AltOperatorAdapter;
import unnamed.AppConfig;
import unnamed.ConfigStore;
import unnamed.LookNumberApi;
import unnamed.PackageAdapter;
import unnamed.SessionRefreshTask;

public class ChoosePackageActivity extends AppCompatActivity {

    /**
     * Parsed in onCreate from the "lookNumber" extra. Its alternative-operator list is indexed by
     * spinner position and can grow when the add-operator text is tapped.
     */
    public LookNumber lookNumber;
    /**
     * Supplies the rate that turns a package's satoshi price into the amount sent with a payment.
     */
    public ConfigStore rateManager;
    public AltOperatorAdapter altOperatorAdapter;

    public Button confirmButton;
    public CheckBox termsCheckBox;
    public RecyclerView packageList;
    public GridLayoutManager gridLayoutManager;
    /**
     * Stays null until an operator is known, either detected at bind time or returned by a spinner
     * lookup. The confirm handler checks for that null.
     */
    public PackageAdapter packageAdapter;
    public Spinner operatorSpinner;
    /**
     * Replaced in onCreate by the "number" extra. It is sent with both the lookup and the payment
     * requests.
     */
    public String phoneNumber = "";
    public String selectedOperatorName = "";
    /**
     * Stays empty until bindViews sees a detected operator or a lookup result arrives. Its value
     * is the operator slug sent with the payment.
     */
    public String selectedOperatorSlug = "";

    public SharedPreferences accountPrefs;
    public TextView refillTitle, operatorName, addOperatorText;
    public ImageView operatorLogo;
    public RelativeLayout operatorDetailsPanel, operatorInfoPanel;
    public LinearLayout searchContainer;
    /**
     * -1 means that no spinner pick has been sent or that the last lookup failed. Any other value
     * is the position whose lookup was last queued, and re-picking that position does not send it
     * again.
     */
    public int selectedPosition = -1;

    /**
     * Accessor that only returns the field. The anonymous listeners and the inner task classes
     * reach the activity's state through these.
     */
    public static SharedPreferences getAccountPrefs(ChoosePackageActivity activity) {
        return activity.accountPrefs;
    }

    public static Spinner getAltOperatorSpinner(ChoosePackageActivity activity) {
        return activity.operatorSpinner;
    }

    public static ConfigStore getRateManager(ChoosePackageActivity activity) {
        return activity.rateManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_package);
        // Holds the sessionId, userId and email read for requests, and the balance written after a
        // successful payment.
        accountPrefs = getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        rateManager = new ConfigStore(ChoosePackageActivity.this);
        // Must run before bindViews, which reads lookNumber.getOperator() to decide which layout
        // state to show. setupListeners comes after bindViews because it registers on the views
        // bindViews looks up.
        lookNumber = new Gson().fromJson(getIntent().getStringExtra("lookNumber"), LookNumber.class);
        phoneNumber = getIntent().getStringExtra("number");
        bindViews();
        setupListeners();
    }

    public void setupListeners() {
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (selectedPosition != i) {
                    // Request shape shared with the payment: request "api", the stored session id,
                    // a function name, and parameters holding inputData plus userExecute with the
                    // user id.
                    InputModel inputModel = new InputModel();
                    inputModel.setRequest("api");
                    inputModel.setSession_id(getAccountPrefs(ChoosePackageActivity.this).getString("sessionId", null));
                    inputModel.setFunction("Purchase.LookNumber");

                    InputModel.InputData inputData = new InputModel.InputData();
                    inputData.setNumber(phoneNumber);
                    // The spinner's adapter is built over this same list, so position i names the
                    // operator shown at that row.
                    inputData.setOperatorSlug(lookNumber.getAltOperator().get(i).getSlug());

                    InputModel.UserExecute userExecute = new InputModel.UserExecute();
                    userExecute.setUser_id(getAccountPrefs(ChoosePackageActivity.this).getString("userId", null));


                    InputModel.Parameters parameters = new InputModel.Parameters();
                    parameters.setInputData(inputData);
                    parameters.setUserExecute(userExecute);

                    inputModel.setParameters(parameters);

                    // The JSON string is the whole request body. LookNumberTask passes it to
                    // LookNumberApi off the main thread.
                    String data = new Gson().toJson(inputModel);

                    new LookNumberTask(ChoosePackageActivity.this, data).execute();
                    // The name and position are recorded right after the task is queued. The
                    // task's result arrives later on the main thread and sets the slug, or clears
                    // the position on failure so that the pick can be made again.
                    selectedOperatorName = lookNumber.getAltOperator().get(i).getName();
                    selectedPosition = i;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        addOperatorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the header to the spinner view even when an operator was detected, so
                // the user can pick a different one.
                searchContainer.setVisibility(View.VISIBLE);
                operatorDetailsPanel.setVisibility(View.GONE);
                operatorInfoPanel.setVisibility(View.VISIBLE);
                // Copies the detected operator's name, slug and logo into an AltOperator so it can
                // be offered in the spinner alongside the alternatives.
                AltOperator op = new AltOperator();
                if (lookNumber.getOperator() != null) {
                    op.setName(lookNumber.getOperator().getName());
                    op.setSlug(lookNumber.getOperator().getSlug());
                    op.setLogoImage(lookNumber.getOperator().getLogoImage());
                    // contains uses AltOperator's equals, so a repeat tap does not add a second
                    // copy. After an addition the list is re-sorted by name ignoring case, for
                    // example "alpha", "Beta", "gamma".
                    if (!lookNumber.getAltOperator().contains(op)) {
                        lookNumber.getAltOperator().add(op);
                        Collections.sort(lookNumber.getAltOperator(), new Comparator<AltOperator>() {
                            @Override
                            public int compare(AltOperator lhs, AltOperator rhs) {
                                return lhs.getName().compareToIgnoreCase(rhs.getName());
                            }
                        });
                    }

                }

                // A fresh adapter over the same list makes the spinner show any operator just
                // added.
                altOperatorAdapter =
                        new AltOperatorAdapter
                                (ChoosePackageActivity.this, lookNumber.getAltOperator());
                getAltOperatorSpinner(ChoosePackageActivity.this).setAdapter(altOperatorAdapter);
                // The restored position equals selectedPosition, so the resulting selection
                // callback does not queue another lookup.
                if (selectedPosition != -1) {
                    getAltOperatorSpinner(ChoosePackageActivity.this).setSelection(selectedPosition);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Covers two cases: no adapter yet because no operator is known, and an
                    // adapter with nothing chosen. Both show a toast and send nothing.
                    com.daltabex.earnmoney20.core.reward.model.Package selectedPackage = packageAdapter != null ? packageAdapter.getSelectedPackage() : null;
                    if (selectedPackage == null) {
                        Toast.makeText(ChoosePackageActivity.this.getBaseContext(), getString(R.string.select_one_plan), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The same checkbox is handed to PackageAdapter. Here it only gates sending
                    // the payment.
                    if (termsCheckBox.isChecked()) {
                        InputModel inputModel = new InputModel();
                        inputModel.setRequest("api");
                        inputModel.setSession_id(getAccountPrefs(ChoosePackageActivity.this).getString("sessionId", null));
                        inputModel.setFunction("Purchase.Payment");

                        InputModel.InputData inputData = new InputModel.InputData();
                        inputData.setNumber(phoneNumber);
                        // The alpha-2 country code comes from the original lookup, not from a
                        // spinner lookup.
                        inputData.setCountry(lookNumber.getCountry().getAlpha2());
                        // Holds either the detected operator's slug or the one whose packages the
                        // spinner's lookup brought.
                        inputData.setOperatorSlug(selectedOperatorSlug);
                        inputData.setValuePackage(selectedPackage.getValue());

                        // Satoshi price converted with the current rate
                        double rate = getRateManager(ChoosePackageActivity.this).getBtcRate();
                        // Multiplies the satoshi price by the rate and divides by 100000000. For
                        // example, a price of 50000 with rate 60000 gives 50000 * 60000 /
                        // 100000000 = 30. The int cast drops any fraction, so 30.9 would send 30.
                        int amountinSatoshi = (int) (selectedPackage.getSatoshiPrice() * rate / 100000000);
                        inputData.setAmount(String.valueOf(amountinSatoshi));
                        // Price in whole coins as a double string. 50000 satoshi gives 0.0005,
                        // which String.valueOf writes as "5.0E-4" because values below 0.001 use
                        // exponent notation.
                        inputData.setBtcPrice(String.valueOf(((double) selectedPackage.getSatoshiPrice() / 100000000)));

                        // Defaults to an empty string when no email is stored, unlike the ids,
                        // which default to null.
                        inputData.setEmail(getAccountPrefs(ChoosePackageActivity.this).getString("email", ""));

                        InputModel.UserExecute userExecute = new InputModel.UserExecute();
                        userExecute.setUser_id(getAccountPrefs(ChoosePackageActivity.this).getString("userId", null));

                        InputModel.Parameters parameters = new InputModel.Parameters();
                        parameters.setInputData(inputData);
                        parameters.setUserExecute(userExecute);

                        inputModel.setParameters(parameters);

                        String data = new Gson().toJson(inputModel);
                        new PaymentTask(ChoosePackageActivity.this, data).execute();
                    } else {
                        Toast.makeText(ChoosePackageActivity.this.getBaseContext(), getString(R.string.term_of_service_condition), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

            }
        });
    }

    /**
     * Reads lookNumber, so it must run after onCreate has parsed the intent extra.
     */
    public void bindViews() {
        confirmButton = (Button) this.findViewById(R.id.confirmButton);
        termsCheckBox = (CheckBox) this.findViewById(R.id.termsCheckBox);

        //Operator header info

        refillTitle = (TextView) this.findViewById(R.id.refillTitle);
        operatorName = (TextView) this.findViewById(R.id.operatorName);
        addOperatorText = (TextView) this.findViewById(R.id.addOperatorText);
        operatorLogo = (ImageView) this.findViewById(R.id.operatorLogo);
        operatorDetailsPanel = (RelativeLayout) this.findViewById(R.id.operatorDetailsPanel);
        searchContainer = (LinearLayout) this.findViewById(R.id.searchContainer);
        operatorInfoPanel = (RelativeLayout) this.findViewById(R.id.operatorInfoPanel);

        operatorSpinner = (Spinner) this.findViewById(R.id.operatorSpinner);


        // Packages are laid out three per row.
        gridLayoutManager = new GridLayoutManager(this, 3);
        packageList = (RecyclerView) findViewById(R.id.packageList);
        packageList.setLayoutManager(gridLayoutManager);
        // With no detected operator, only the spinner is shown and no package adapter is created.
        // Packages appear once a spinner lookup succeeds.
        if (lookNumber.getOperator() == null) {
            searchContainer.setVisibility(View.VISIBLE);
            operatorDetailsPanel.setVisibility(View.GONE);
            operatorInfoPanel.setVisibility(View.VISIBLE);
            altOperatorAdapter = new AltOperatorAdapter(ChoosePackageActivity.this, lookNumber.getAltOperator());
            operatorSpinner.setAdapter(altOperatorAdapter);

        } else {
            // Setting the slug here lets a payment go through without any spinner lookup.
            selectedOperatorSlug = lookNumber.getOperator().getSlug();
            refillTitle.setText("Refill +" + lookNumber.getOperator().getNumber());
            operatorName.setText(lookNumber.getOperator().getName());
            Glide.with(this).load(lookNumber.getOperator().getLogoImage()).into(operatorLogo);
            // The adapter gets the terms checkbox, the number and the operator name along with the
            // packages and their currency. The operator is non-null in this branch, so the name
            // comes from it.
            packageAdapter = new PackageAdapter(ChoosePackageActivity.this, lookNumber.getOperator().getPackages(),
                    lookNumber.getOperator().getCurrency(), termsCheckBox, phoneNumber,
                    lookNumber.getOperator() != null ? lookNumber.getOperator().getName() : selectedOperatorName);
            packageList.setAdapter(packageAdapter);
        }
    }

    /**
     * Sends the payment request built by the confirm button. A progress dialog shows on the main
     * thread, the network call runs in doInBackground, and the result is handled back on the main
     * thread.
     */
    public class PaymentTask extends AsyncTask<Void, Void, PurchasePaymentResponse> {
        public ProgressDialog progressDialog;
        public Context context;
        public String requestBody;

        public PaymentTask(Context context, String requestBody) {
            this.context = context;
            this.requestBody = requestBody;
        }

        @Override
        public PurchasePaymentResponse doInBackground(Void... params) {
            LookNumberApi dataApi = new LookNumberApi();
            // A null result is treated in onPostExecute as a failure to reach the server.
            return dataApi.purchasePayment(requestBody);
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.menu_loading));
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(PurchasePaymentResponse response) {
            // Dismissed before the response is examined, so the spinner closes on every path,
            // including the early return for a session refresh.
            progressDialog.dismiss();
            try {
                if (response != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChoosePackageActivity.this);
                    builder.setTitle(getString(R.string.notification));
                    Log.e("tag", "message: " + response.getMessage());
                    // Status "0" is success. The server's message is shown, the device subscribes
                    // to the "user_recharged" messaging topic, and the new balance is stored.
                    if (response.getStatus().equals("0")) {
                        builder.setMessage(response.getMessage());
                        FirebaseMessaging.getInstance().subscribeToTopic("user_recharged");
                        SharedPreferences.Editor accountPrefsEditor = getAccountPrefs(ChoosePackageActivity.this).edit();
                        // Reads data.account.balance from the JSON. If it is missing, the
                        // exception is caught below and no dialog appears.
                        accountPrefsEditor.putString("balance", response.getData().getAsJsonObject("account").get("balance").getAsString());
                        accountPrefsEditor.apply();
                    } else {
                        if (response.getStatus().equals("1")) {
                            String message = response.getMessage();
                            // A status of "1" with this prefix means the stored session is no
                            // longer accepted. The refresh is started at most once while
                            // AppConfig.canRefreshSession stays false. When it starts, the
                            // method returns before showing the dialog, so the activity stays
                            // open.
                            if (message.startsWith("SESSION_INVALID:")) {
                                // Shown only when a refresh has already been started earlier,
                                // because otherwise the method returns before the dialog is built.
                                builder.setMessage(getString(R.string.session_invalid_reset_e));
                                if (AppConfig.canRefreshSession) {
                                    AppConfig.canRefreshSession = false;
                                    SessionRefreshTask sessionRefreshTask = new SessionRefreshTask(getApplicationContext());
                                    sessionRefreshTask.execute();
                                    return;
                                }
                            } else {
                                builder.setMessage(response.getMessage());
                            }
                        } else {
                            // Any status other than "0" or "1" shows the server's message
                            // unchanged.
                            builder.setMessage(response.getMessage());
                        }
                    }
                    // The dialog cannot be dismissed by back or an outside tap. OK closes it and
                    // finishes the activity, whatever the status was.
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    // Unlike the other messages, this toast text is not taken from string
                    // resources.
                    Toast.makeText(ChoosePackageActivity.this, "Error Connect Server!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                // Exceptions here, such as a null status, are only printed and leave the activity
                // open without a dialog.
                ex.printStackTrace();
            }
        }

    }


    /**
     * Fetches the package list for the operator picked in the spinner and swaps it into the grid.
     * On failure it resets selectedPosition.
     */
    public class LookNumberTask extends AsyncTask<Void, Void, LookNumberResponse> {
        public ProgressDialog progressDialog;
        public Context context;
        public String requestBody;

        public LookNumberTask(Context context, String requestBody) {
            this.context = context;
            this.requestBody = requestBody;
        }

        @Override
        public LookNumberResponse doInBackground(Void... params) {
            LookNumberApi dataApi = new LookNumberApi();
            return dataApi.lookNumber(requestBody);
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.menu_loading));
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(LookNumberResponse response) {

            try {
                if (response != null) {
                    searchContainer.setVisibility(View.VISIBLE);
                    operatorDetailsPanel.setVisibility(View.GONE);
                    operatorInfoPanel.setVisibility(View.VISIBLE);
                    // Replaces any earlier adapter, so the package chosen under a previous
                    // operator no longer applies to confirm.
                    packageAdapter = new PackageAdapter(ChoosePackageActivity.this, response.getData().getOperator().getPackages(),
                            response.getData().getOperator().getCurrency(), termsCheckBox, phoneNumber, response.getData().getOperator().getName());
                    packageList.setAdapter(packageAdapter);
                    // The payment will now use the slug the server returned for this operator.
                    selectedOperatorSlug = response.getData().getOperator().getSlug();
                    refillTitle.setText("Refill +" + response.getData().getOperator().getNumber());
                    operatorName.setText(response.getData().getOperator().getName());
                    Glide.with(getBaseContext()).load(response.getData().getOperator().getLogoImage()).into(operatorLogo);
                } else {
                    // Clearing the position lets the user pick the same operator again to retry.
                    selectedPosition = -1;
                    Toast.makeText(ChoosePackageActivity.this, getString(R.string.error_connect_server), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                Log.e("tag", ex.toString());
                selectedPosition = -1;
                Toast.makeText(ChoosePackageActivity.this, getString(R.string.error_connect_server), Toast.LENGTH_LONG).show();
            }
            // Placed after the try so the progress dialog closes on success, on a null response
            // and on an exception alike.
            progressDialog.dismiss();
        }

    }
}

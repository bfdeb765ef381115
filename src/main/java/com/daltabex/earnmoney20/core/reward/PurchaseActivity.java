/*
 * Lets the user pick a country and type a phone number, then asks a remote lookup service about
 * that number and, if an operator comes back, opens the package chooser with the result. onCreate
 * loads the country list from a bundled asset before initViews and setupListeners run, since the
 * default-country lookup and the picker dialog both read that list. The picked or default dial
 * code is kept in a field and put in front of the typed digits when the submit button builds a
 * JSON request. LookNumberTask sends that request off the main thread and then, on the UI thread,
 * either navigates or shows a toast.
 */
package com.daltabex.earnmoney20.core.reward;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daltabex.earnmoney20.core.reward.model.CountryCommon;
import com.daltabex.earnmoney20.core.reward.model.InputModel;
import com.daltabex.earnmoney20.core.reward.model.LookNumberResponse;
import com.daltabex.earnmoney20.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.ConfigStore;
import unnamed.CoinFormatter;
import unnamed.CountryAdapter;
import unnamed.LookNumberApi;
import unnamed.RecyclerItemClickListener;

public class PurchaseActivity extends AppCompatActivity {

    public LinearLayout countryPickerButton;
    public WebView flagWebView;
    public EditText phoneInput;
    public TextView submitButton, balanceLabel, balanceText;
    public ConfigStore config;
    public SharedPreferences preferences;

    /**
     * Starts empty, so if the asset cannot be parsed the picker shows no entries and
     * loadDefaultCountry falls back to its hard-coded dial code; after parsing it holds a
     * fixed-size list from Arrays.asList.
     */
    public List<CountryCommon> countries = new ArrayList<>();
    /**
     * Joined directly to the typed digits with no separator, e.g. "+84" and "912345678" give
     * "+84912345678"; it holds the default code until the user taps a country in the picker.
     */
    public String dialCode;
    /**
     * Replaced each time the dialog opens and each time a search finds matches, so the item click
     * always reads positions from the list currently shown.
     */
    public CountryAdapter countryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = new ConfigStore(this);
        setContentView(R.layout.activity_purchase);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // Must be assigned before initViews, which reads "balance" here and "country" through
        // loadDefaultCountry.
        preferences = getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        // A missing or malformed asset is only logged; the screen still opens with an empty
        // country list.
        try {
            String json = readAsset(this, "country.txt");
            countries = Arrays.asList(new GsonBuilder().create().fromJson(json, CountryCommon[].class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views must be bound before setupListeners attaches click handlers to them.
        initViews();

        setupListeners();
    }

    public void setupListeners() {
        countryPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final Dialog dialog = new Dialog(PurchaseActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_country_picker);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    RecyclerView listView = dialog.findViewById(R.id.listView);
                    listView.setLayoutManager(new LinearLayoutManager(PurchaseActivity.this));
                    // A fresh adapter over the full list each time the dialog opens, so an earlier
                    // search does not carry over.
                    countryAdapter = new CountryAdapter(getApplicationContext(), countries);
                    listView.setAdapter(countryAdapter);
                    dialog.show();
                    final EditText searchInput = dialog.findViewById(R.id.searchInput);
                    searchInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Case-insensitive substring match against code, dial code and name;
                            // typing "44" keeps every country whose dial code contains 44, and
                            // empty text matches every entry because every string contains "".
                            List<CountryCommon> searchResult = new ArrayList<>();
                            searchResult.clear();
                            for (int i = 0; i < countries.size(); i++) {
                                if (countries.get(i).getCode().toLowerCase().contains(searchInput.getText().toString().toLowerCase())
                                        || countries.get(i).getDial_code().toLowerCase().contains(searchInput.getText().toString().toLowerCase())
                                        || countries.get(i).getName().toLowerCase().contains(searchInput.getText().toString().toLowerCase())) {
                                    searchResult.add(countries.get(i));
                                }
                            }
                            // When nothing matches, the current adapter is left in place, so the
                            // list keeps showing the previous results.
                            if (searchResult.size() > 0) {
                                countryAdapter = new CountryAdapter(getApplicationContext(), searchResult);
                                countryAdapter.setItems(searchResult);
                                listView.setAdapter(countryAdapter);
                            }
                        }
                    });

                    // Reads items from countryAdapter rather than countries, so a position in a
                    // filtered list maps to the right country.
                    listView.addOnItemTouchListener(new RecyclerItemClickListener(PurchaseActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            dialCode = countryAdapter.getItems().get(position).getDial_code();
                            // The flag image name is the lowercased, trimmed country code, the
                            // same scheme loadDefaultCountry uses.
                            String format = "http://www.geonames.org/flags/x/" + countryAdapter.getItems().get(position).getCode().trim().toLowerCase() + ".gif";
                            String pish = "<img src=\"" + format + "\" alt=\"Smileyface\" width=\"150%\" height=\"150%\">";
                            flagWebView.loadDataWithBaseURL(null, wrapInHtml(pish), "text/html", "utf-8", null);
                            dialog.dismiss();
                        }
                    }));
                    ImageView closeButton = dialog.findViewById(R.id.close);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String phone = phoneInput.getText().toString();
                    // Only the typed field is counted, not the dial code, so "1234" is rejected
                    // while "12345" goes on to the request.
                    if (phone.length() < 5) {
                        Toast.makeText(PurchaseActivity.this, getString(R.string.invalid_number), Toast.LENGTH_LONG).show();
                    } else {
                        InputModel inputModel = new InputModel();
                        inputModel.setRequest("api");
                        // Session and user ids come from stored preferences and are null when
                        // absent; with Gson's default settings, null fields are left out of the
                        // JSON.
                        inputModel.setSession_id(preferences.getString("sessionId", null));
                        inputModel.setFunction("Purchase.LookNumber");

                        InputModel.InputData inputData = new InputModel.InputData();
                        // The combined number is the only place the dial code reaches the request,
                        // and onPostExecute later reads it back out of this JSON.
                        inputData.setNumber(dialCode + phone);
                        inputData.setOperatorSlug("");

                        InputModel.UserExecute userExecute = new InputModel.UserExecute();
                        userExecute.setUser_id(preferences.getString("userId", null));

                        InputModel.Parameters parameters = new InputModel.Parameters();
                        parameters.setInputData(inputData);
                        parameters.setUserExecute(userExecute);

                        inputModel.setParameters(parameters);
                        String json = new Gson().toJson(inputModel);
                        // Passing the activity as context lets the task's progress dialog attach
                        // to this screen's window.
                        new LookNumberTask(PurchaseActivity.this, json).execute();
                    }
                } catch (Exception e) {
                    // Any failure while building the request is reported as an invalid number, the
                    // same message as a too-short entry.
                    Toast.makeText(PurchaseActivity.this, getString(R.string.invalid_number), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }

    public void initViews() {
        countryPickerButton = findViewById(R.id.layout_country);
        flagWebView = findViewById(R.id.webView);
        phoneInput = findViewById(R.id.number);
        submitButton = findViewById(R.id.submit);
        balanceLabel = findViewById(R.id.labelBalance);
        // Shows the coin count from ConfigStore through CoinFormatter, inserted into the
        // purchase_rate string.
        balanceLabel.setText(String.format(getString(R.string.purchase_rate), CoinFormatter.format(config.getCoins())));
        balanceText = findViewById(R.id.balanceText);
        balanceText.setText(String.format(Locale.US, getString(R.string.purchase_balance), preferences.getString("balance", null)));
        // Runs after flagWebView is bound, because loadDefaultCountry loads the default flag into
        // it as well as returning the dial code.
        dialCode = loadDefaultCountry();

        flagWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        flagWebView.getSettings().setDomStorageEnabled(true);
        flagWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        flagWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        flagWebView.setBackgroundColor(getResources().getColor(R.color.white));
        // On API 19 and above, TEXT_AUTOSIZING replaces the SINGLE_COLUMN algorithm set a few
        // lines above.
        if (Build.VERSION.SDK_INT >= 19) {
            flagWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
    }

    /**
     * Runs one number lookup: onPreExecute shows a spinner, doInBackground calls LookNumberApi
     * with the JSON string, and onPostExecute closes the spinner and acts on the response.
     */
    public class LookNumberTask extends AsyncTask<Void, Void, LookNumberResponse> {

        public String input;

        public Context context;

        public ProgressDialog progressDialog;

        /**
         * strings is the full JSON request built by the submit handler, not just the number.
         */
        public LookNumberTask(Context context, String strings) {
            this.context = context;
            this.input = strings;
        }

        @Override
        public LookNumberResponse doInBackground(Void... voids) {
            LookNumberApi lft = new LookNumberApi();
            LookNumberResponse response = lft.lookNumber(input);
            return response;
        }

        @Override
        public void onPreExecute() {
            // Errors while creating the spinner are only logged, so the lookup still runs.
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getString(R.string.look_number_loading));
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPostExecute(LookNumberResponse response) {
            try {
                progressDialog.dismiss();
                if (response != null) {
                    if (response.getStatus().equals("0")) {
                        if (response.getData().getAltOperator() != null) {
                            Intent intent = new Intent(PurchaseActivity.this, ChoosePackageActivity.class);

                            Gson gson = new Gson();
                            // The response data is serialized back to JSON so it can travel as a
                            // string extra under "lookNumber".
                            String strObj = gson.toJson(response.getData());
                            intent.putExtra("lookNumber", strObj);
                            // The number is the one that was looked up, whatever the field holds now.
                            intent.putExtra("number", new JSONObject(input).getJSONObject("parameters").getJSONObject("inputData").getString("number"));
                            startActivity(intent);
                        } else {
                            Toast.makeText(PurchaseActivity.this, getString(R.string.invalid_number), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(PurchaseActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PurchaseActivity.this, getString(R.string.invalid_number), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the stored country code, "VN" when none is saved, by exact, case-sensitive comparison
     * with each country's code; on a match it loads that flag and returns the country's dial code.
     */
    public String loadDefaultCountry() {
        try {
            String countryCode = preferences.getString("country", "VN");
            for (CountryCommon country : countries) {
                if (countryCode.equals(country.getCode())) {
                    String format = "http://www.geonames.org/flags/x/" + countryCode.toLowerCase() + ".gif";
                    // Logs the flag URL under the "CountryFlag" tag at error level.
                    Log.e("CountryFlag", format);
                    String pish = "<img src=\"" + format + "\" alt=\"Smileyface\" width=\"150%\" height=\"150%\">";
                    flagWebView.loadDataWithBaseURL(null, wrapInHtml(pish), "text/html", "utf-8", null);
                    return country.getDial_code();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when there is no match, the list is empty or an exception occurs; no flag is
        // loaded in that case.
        return "+84";
    }

    public final String wrapInHtml(String pish) {
        // The CSS limits the image to its container width and keeps its aspect ratio.
        return "<html><head><style>img{max-width: 100%; width:auto; height: auto;}</style></head><body>" + pish + "</body></html>";
    }

    /**
     * Joins the lines with no separator, so line breaks are dropped; that suits a JSON asset but
     * would merge words broken across lines.
     */
    public static String readAsset(Context context, String filename) throws IOException {
        // InputStreamReader without a charset decodes with the platform default.
        BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));
        String line,
                buffer = "";
        while ((line = in.readLine()) != null)
            buffer += line;
        // Reached only when every read succeeds; an IOException from readLine leaves the reader
        // open and reaches the caller.
        in.close();
        return buffer;
    }
}

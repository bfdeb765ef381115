/*
 * Lets the user spend their stored coin balance on a mobile phone recharge. onCreate wires up
 * three spinners that fill in their choices only when touched, shows the coin cost of the chosen
 * amount, and checks the form when the button is pressed. After the user confirms, it builds an
 * "Account.Recharge" JSON request and hands it to RechargeTask. RechargeTask sends the request in
 * the background and then, on the UI thread, stores the new balance or deals with an invalid
 * session. The "accountInfo" preferences hold the balance, first-recharge flag, user id, country
 * and session id that these steps share. The progress dialog is shared too: the confirm handler
 * opens it, and both RechargeTask and onDestroy close it.
 */
package com.daltabex.earnmoney20.core.reward;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.earnmoney20.R;

import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ConfigStore;
import unnamed.ChoiceAdapter;
import unnamed.AppConfig;
import unnamed.AnalyticsLogger;
import unnamed.SessionRefreshTask;
import unnamed.CoinFormatter;
import unnamed.NetworkChecker;

public class PhoneRechargeActivity extends AppCompatActivity {
    /**
     * Holds the "accountInfo" preferences. onCreate and the click handlers read the balance, ids
     * and session from here, and RechargeTask writes the new balance and the first-recharge flag
     * back.
     */
    public SharedPreferences prefs;
    public Spinner rechargeTypeSpinner, operatorSpinner, amountSpinner;
    public EditText phoneNumberInput;
    /**
     * Placeholder list for empty spinners. The form checks compare each selection with this exact
     * "Choose..." text.
     */
    public String[] defaultItems = new String[]{"Choose..."};
    public ChoiceAdapter currentAdapter;
    /**
     * Amounts look like "50 Rs". Later code takes the number before the space back out, both for
     * the cost and for the request.
     */
    public String[] rechargeAmounts;
    /**
     * Shown when the user confirms and left open until RechargeTask gets a reply. onDestroy also
     * closes it.
     */
    public ProgressDialog progressDialog;
    public ConfigStore config;
    public TextView coinsText,balanceText,costText;
    public Button rechargeButton;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because the coin rate and the amount lists below are read from it.
        config=new ConfigStore(this);
        setContentView(R.layout.phone_recharge);
        Toolbar toolbar= findViewById(R.id.toolbar);
        // Status bar colouring needs API 21 or later, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
        final Resources res=getResources();
        prefs=getSharedPreferences("accountInfo", MODE_PRIVATE);
        rechargeTypeSpinner = findViewById(R.id.sp_recharge_type);
        operatorSpinner = findViewById(R.id.sp_operator);
        amountSpinner = findViewById(R.id.sp_recharge_amount);
        phoneNumberInput = findViewById(R.id.et_phone_number);
        rechargeButton=findViewById(R.id.btn_send_recharge);
        coinsText=findViewById(R.id.tv_coin_recharge);
        coinsText.setText(String.format(res.getString(R.string.message_content7),CoinFormatter.format(config.getCoinRate())));
        balanceText=findViewById(R.id.tv_balance);
        // The balance is stored as a string and formatted with Locale.US, so the digits come out
        // the same on every device locale.
        balanceText.setText(String.format(Locale.US,getString(R.string.balanced),prefs.getString("balance",null)));
        costText=findViewById(R.id.tv_cost);
        // The offered amounts differ before and after the user's first recharge
        try{
            // The flag stays false until RechargeTask records a successful recharge. Until then
            // the first-recharge amount list is offered. For example, "10,20" becomes {"10 Rs",
            // "20 Rs"}.
            if(!prefs.getBoolean("isRechargeFist",false)){
                String strAmount=config.getFirstRechargeAmounts();
                String[] tmpDouble=strAmount.split(",");
                rechargeAmounts= new String[tmpDouble.length];
                int k=0;
                for(String rate :tmpDouble){
                    rechargeAmounts[k]=rate+" Rs";k++;
                }
            }
            else {
                String strAmount=config.getRechargeAmounts();
                String[] tmpDouble=strAmount.split(",");
                rechargeAmounts= new String[tmpDouble.length];
                int k=0;
                for(String rate :tmpDouble){
                    rechargeAmounts[k]=rate+" Rs";k++;
                }
            }
        }
        catch (Exception e){
            // If building the list fails, the error is only logged and rechargeAmounts keeps its
            // earlier value.
            Log.e("PhoneRechargeActivity",e.toString());
        }
        // The type spinner starts with only the placeholder. The real list is loaded when the user
        // touches it.
        ChoiceAdapter typeAdapter = new ChoiceAdapter(this, defaultItems);
        rechargeTypeSpinner.setAdapter(typeAdapter);
        // Each touch loads the full type list. Returning false lets the spinner still handle the
        // touch and open its list.
        rechargeTypeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ChoiceAdapter adapter = new ChoiceAdapter(getApplicationContext(), res.getStringArray(R.array.phone_recharge_type));
                rechargeTypeSpinner.setAdapter(adapter);
                return false;
            }
        });
        // Any type selection puts the operator spinner back to the placeholder, so the user has to
        // pick the operator again after changing the type.
        rechargeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentAdapter = new ChoiceAdapter(getApplicationContext(), defaultItems);
                operatorSpinner.setAdapter(currentAdapter);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if(AppConfig.debug) Log.d("PhoneRechargeActivity", "onNothingSelected: ");
                currentAdapter = new ChoiceAdapter(getApplicationContext(), defaultItems);
                operatorSpinner.setAdapter(currentAdapter);
            }
        });
        operatorSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Which operator list is shown depends on the type text: "PostPaid" or "Prepaid".
                // Any other text, such as the placeholder, keeps the operator spinner on
                // "Choose...".
                if(rechargeTypeSpinner.getSelectedItem().toString().equals("PostPaid")){
                    currentAdapter = new ChoiceAdapter(getApplicationContext(),res.getStringArray(R.array.phone_recharge_operator));
                    operatorSpinner.setAdapter(currentAdapter);
                }
                else if(rechargeTypeSpinner.getSelectedItem().toString().equals("Prepaid")){
                    currentAdapter = new ChoiceAdapter(getApplicationContext(),res.getStringArray(R.array.phone_recharge_operator_prepaid));
                    operatorSpinner.setAdapter(currentAdapter);
                }
                else{
                    currentAdapter = new ChoiceAdapter(getApplicationContext(),defaultItems);
                    operatorSpinner.setAdapter(currentAdapter);
                }
                return false;
            }
        });
        // Uses the same lazy loading as the type spinner. The amounts built above are loaded only
        // on touch.
        amountSpinner.setAdapter(new ChoiceAdapter(this, defaultItems));
        amountSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ChoiceAdapter adapter = new ChoiceAdapter(getApplicationContext(), rechargeAmounts);
                amountSpinner.setAdapter(adapter);
                return false;
            }
        });
        amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(AppConfig.debug) Log.d("PhoneRechargeActivity", "onItemSelected: " +position+":"+id);
                // Choosing the placeholder leaves the previous cost text as it was.
                if(!amountSpinner.getSelectedItem().toString().equals("Choose...")) {
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    // The cost in coins is the rupee amount times the coin rate, with digits
                    // grouped in threes. For example, "50 Rs" at a rate of 100 gives 5000 and
                    // shows "-5,000 Coins".
                    String cost=formatter.format(Integer.valueOf(amountSpinner.getSelectedItem().toString().split(" ")[0])*config.getCoinRate());
                    costText.setText("-"+cost+" Coins");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and the first one that fails shows a toast and stops.
                // Only when all pass does the confirmation dialog open.
                if (rechargeTypeSpinner.getSelectedItem().toString().equals("Choose...")) {
                    Toast.makeText(PhoneRechargeActivity.this.getApplicationContext(), "Type incorrect formats!",Toast.LENGTH_SHORT).show();
                }
                else if (operatorSpinner.getSelectedItem().toString().equals("Choose...")) {
                    Toast.makeText(PhoneRechargeActivity.this.getApplicationContext(), "Operator Name incorrect formats!", Toast.LENGTH_SHORT).show();
                }
                else if (amountSpinner.getSelectedItem().toString().equals("Choose...")) {
                    Toast.makeText(PhoneRechargeActivity.this.getApplicationContext(), "You not choose Recharge Amount!", Toast.LENGTH_SHORT).show();
                }
                else if(Integer.valueOf(amountSpinner.getSelectedItem().toString().split(" ")[0])>Integer.valueOf(prefs.getString("balance",null))/config.getCoinRate()){
                    Toast.makeText(PhoneRechargeActivity.this.getApplicationContext(), "coin not enough!",Toast.LENGTH_SHORT).show();
                }
                else if (!isValidPhoneNumber(phoneNumberInput.getText().toString())) {
                    Toast.makeText(PhoneRechargeActivity.this.getApplicationContext(), "Phone Number incorrect formats!", Toast.LENGTH_SHORT).show();
                }
                else{
                    try {
                        // The confirmation dialog repeats the chosen type, operator, amount and
                        // number. Because it is not cancelable, only its buttons can close it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(PhoneRechargeActivity.this);
                        builder.setTitle("Recharge Confirm");
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View confirmRecharge = inflater.inflate(R.layout.phone_reacharge_confirm, null);
                        TextView rechargeType=confirmRecharge.findViewById(R.id.tv_confirm_type);
                        TextView rechargeOperator=confirmRecharge.findViewById(R.id.tv_confirm_operator);
                        TextView rechargeAmount=confirmRecharge.findViewById(R.id.tv_confirm_amount);
                        TextView rechargePhoneNumber=confirmRecharge.findViewById(R.id.tv_confirm_phone);
                        rechargeType.setText(rechargeTypeSpinner.getSelectedItem().toString());
                        rechargeOperator.setText(operatorSpinner.getSelectedItem().toString());
                        rechargePhoneNumber.setText(phoneNumberInput.getText().toString());
                        rechargeAmount.setText(amountSpinner.getSelectedItem().toString());
                        builder.setView(confirmRecharge);
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With no connection, nothing is sent and the dialog simply
                                // closes, with no message.
                                if(NetworkChecker.isConnected(PhoneRechargeActivity.this)){
                                    PhoneRechargeActivity.this.progressDialog = ProgressDialog.show(PhoneRechargeActivity.this, "", "Please wait ...");
                                    JSONObject jsonObject=new JSONObject();
                                    JSONObject parameters=new JSONObject();
                                    try {
                                        JSONObject inputData=new JSONObject();
                                        inputData.put("recharge_type",rechargeTypeSpinner.getSelectedItem().toString());
                                        // The operator code is taken from a code array at the
                                        // operator spinner's position. This works only if each
                                        // code array lines up index for index with the operator
                                        // name array shown for that type.
                                        if(rechargeTypeSpinner.getSelectedItemPosition()==0)
                                            inputData.put("operator",res.getStringArray(R.array.phone_recharge_operator_code)[operatorSpinner.getSelectedItemPosition()]);
                                        else
                                            inputData.put("operator",res.getStringArray(R.array.phone_recharge_code_prepaid)[operatorSpinner.getSelectedItemPosition()]);
                                        inputData.put("subscriber_number",phoneNumberInput.getText().toString());
                                        // Sends the bare number, without the " Rs" suffix.
                                        inputData.put("amount",amountSpinner.getSelectedItem().toString().split(" ")[0]);
                                        // The request also carries the app's package name and the
                                        // user's country.
                                        inputData.put("package_name",PhoneRechargeActivity.this.getBaseContext().getPackageName());
                                        JSONObject userExecute=new JSONObject();
                                        inputData.put("country",prefs.getString("country",null));
                                        userExecute.put("user_id",prefs.getString("userId",null));
                                        userExecute.put("country",prefs.getString("country",null));
                                        parameters.put("userExecute",userExecute);
                                        parameters.put("inputData",inputData);
                                        // Request layout: request, function, session_id and
                                        // parameters. parameters holds userExecute (user id and
                                        // country) and inputData (the recharge details).
                                        jsonObject.put("request","api");
                                        jsonObject.put("function","Account.Recharge");
                                        jsonObject.put("session_id",prefs.getString("sessionId",null));
                                        jsonObject.put("parameters",parameters);
                                        AppConfig.lastRequest=jsonObject.toString();
                                        if(AppConfig.debug) Log.d("PhoneRechargeActivity","Json: "+jsonObject);
                                        RechargeTask rechargeTask=new RechargeTask();
                                        rechargeTask.execute(jsonObject.toString());
                                    } catch (Exception e) {
                                        Log.e("PhoneRechargeActivity", e.toString());
                                    }
                                }
                                // Closes the confirmation dialog whether or not a request was
                                // sent.
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                    catch (Exception e) {
                        Log.e("PhoneRechargeActivity", e.toString());
                    }
                }
            }
        });
    }
    /**
     * This is an inner class, so it reads the activity's prefs, dialog and fields directly. When
     * this activity instance is gone, the balance is still stored but no reply is shown.
     */
    public class RechargeTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * Runs on the UI thread once the request finishes. The reply is handled in one of four
         * ways: no reply, status "0" for success, status "1" with a SESSION_INVALID: message, or
         * any other error message.
         */
        @Override
        public void onPostExecute(JSONObject result){
            progressDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(PhoneRechargeActivity.this);
            builder.setTitle(getString(R.string.alert));
            try {
                if(result == null){
                    builder.setMessage("Error Recharge: Disconnect to server!");
                }
                else if(result.getString("status").equals("0")){
                    SharedPreferences.Editor editor=prefs.edit();
                    // Marks the first recharge as done, so the next time this screen opens it
                    // offers the regular amount list.
                    if(!prefs.getBoolean("isRechargeFist",false)) editor.putBoolean("isRechargeFist",true);
                    // The balance from the reply is stored. The balance label on screen was filled
                    // in onCreate and is not updated here.
                    editor.putString("balance",result.getJSONObject("account").getString("balance"));editor.apply();
                    // The success message reads the phone number and amount from the form as it is
                    // now, when the reply arrives.
                    builder.setMessage(String.format(getString(R.string.message_recharge),phoneNumberInput.getText(),amountSpinner.getSelectedItem().toString(),result.getJSONObject("account").getString("balance")));
                }
                else if(result.getString("status").equals("1") && result.getString("message").startsWith("SESSION_INVALID:")){
                    builder.setMessage(getString(R.string.session_invalid_reset_e));
                    // A global flag allows only one refresh attempt. When the refresh starts, this
                    // method returns without showing a dialog. Otherwise the session-invalid
                    // message is shown.
                    if(AppConfig.canRefreshSession){
                        AppConfig.canRefreshSession=false;
                        new SessionRefreshTask(getApplicationContext()).execute();
                        return;
                    }
                }
                else{
                    builder.setMessage("Error Recharge: "+result.getString("message"));
                }
            }
            catch (JSONException e){
                // A reply that is missing "status", "message" or "account" gets the same
                // disconnect message as no reply at all.
                Log.e("PhoneRechargeActivity",e.toString());
                builder.setMessage("Error Recharge: Disconnect to server!");
            }
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // A screen closed meanwhile has no window left to show the reply in.
            if(isDestroyed()) return;
            AlertDialog alert11 = builder.create();
            alert11.show();
            super.onPostExecute(result);
        }
        @Override
        public JSONObject doInBackground(String... params) {
            try {
                AppConfig.lastRequest=params[0];
                // The server round trip is timed in milliseconds and logged under action
                // "Recharge". This happens before the reply is parsed, so it is logged even when
                // parsing fails.
                long startTimeServer=System.currentTimeMillis();
                String reqPost= ApiClient.send(params[0]);
                long timeServer=System.currentTimeMillis()-startTimeServer;
                JSONObject jsonLog=new JSONObject();
                jsonLog.put("action","Recharge");
                jsonLog.put("timeServer",timeServer);
                AnalyticsLogger.log(PhoneRechargeActivity.this, "Recharge",jsonLog);
                return new JSONObject(reqPost);
            }
            catch (Exception e){
                Log.e("PhoneRechargeActivity",e.toString());
                return null;
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog if it is still open, so it does not outlive this screen's
        // window.
        if (progressDialog != null) progressDialog.dismiss();
    }
    public final boolean isValidPhoneNumber(String phoneNo)
    {
        // Uses the platform's loose phone pattern: an optional "+" prefix group, an optional group
        // in parentheses, then digits that may be split by spaces, dots or dashes. The whole text
        // must match, not just part of it.
        return Patterns.PHONE.matcher(phoneNo).matches();
    }
}

/*
 * Lets the user trade coins for a PayPal payout. The coin rate and the comma-separated payout
 * amounts come from ConfigStore, and the balance, user, country and session come from the
 * "accountInfo" preferences. The amount spinner shows a placeholder until touched. Picking an
 * amount shows the coins it costs. The pay button checks the PayPal id, the amount and the
 * balance, then asks for confirmation, then runs PaymentTask to post an Account.PaypalPayment
 * request through ApiClient. PaymentTask stores the returned balance on status "0" and shows the
 * reply, closing the screen on success. The progressDialog field is shared by the click handler,
 * the task and onDestroy.
 */
package com.daltabex.earnmoney20.core.reward;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import com.google.firebase.messaging.FirebaseMessaging;
import com.daltabex.earnmoney20.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ConfigStore;
import unnamed.ChoiceAdapter;
import unnamed.AppConfig;
import unnamed.AnalyticsLogger;
import unnamed.SessionRefreshTask;
import unnamed.CoinFormatter;
import unnamed.NetworkChecker;

public class PaypalActivity extends AppCompatActivity
{
	public ConfigStore coinConfig;
	public Spinner amountSpinner;
	public Button payButton;
	public EditText paypalIdInput;
	public SharedPreferences accountPrefs;
	public TextView coinValueText, deductedCoinsText, balanceText;
	/**
	 * Created just before PaymentTask starts; dismissed in onPostExecute, or in onDestroy if the
	 * screen closes first.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Built once in onCreate with a " USD" suffix, e.g. "5,10" gives {"5 USD","10 USD"}; later
	 * code splits on the space and parses the first token back to a number.
	 */
	public String[] amounts;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		coinConfig = new ConfigStore(this);
				
		setContentView(R.layout.activity_paypal);
		
		// Read here and in PaymentTask for the keys balance, userId, country and sessionId.
		accountPrefs = getSharedPreferences("accountInfo", MODE_PRIVATE);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		// Status bar colouring is only applied from API 21 up.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) 
	    {
			Window window = getWindow();
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(getResources().getColor(R.color.statusBarColor));
	    }
		if(toolbar != null)
		{
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onBackPressed();
				}
			});
		}
		
		payButton = (Button) findViewById(R.id.button1);
		paypalIdInput = (EditText) findViewById(R.id.editText1);
		amountSpinner = (Spinner) findViewById(R.id.spinner1);
		coinValueText = (TextView) findViewById(R.id.coin_value_text);
		coinValueText.setText(String.format(Locale.US, getString(R.string.coinValue), CoinFormatter.format(coinConfig.getCoinRate())));
		balanceText = (TextView) findViewById(R.id.account_balance);
		// The balance is kept as a string; with no stored value String.format prints "null".
		balanceText.setText(String.format(Locale.US, getString(R.string.balanceText), accountPrefs.getString("balance", null)));
		
		deductedCoinsText = (TextView) findViewById(R.id.deducted_coins);
		
		try
		{
			String[] amountValues = coinConfig.getPaypalAmounts().split(",");
			amounts = new String[amountValues.length];
			int i = 0;
			for(String item : amountValues)
			{
				amounts[i] = item + " USD";
				i++;
			}
			// Show only the placeholder until the spinner is touched, then load the amounts
			final ChoiceAdapter amountAdapter = new ChoiceAdapter(this, new String[] { "Choose..." });
			amountSpinner.setAdapter(amountAdapter);
			
			// Each touch installs a fresh adapter over amounts; returning false lets the spinner
			// still handle the touch and open its list.
			amountSpinner.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View p1, MotionEvent arg1)
				{
					ChoiceAdapter amountAdapter = new ChoiceAdapter(getApplicationContext(), amounts);
					amountSpinner.setAdapter(amountAdapter);
					return false;
				}
			});
		}
		catch(Exception e)
		{
			Log.e("PaypalActivity", e.toString());
		}

		amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id)
				{
					// The placeholder has no number to parse, so the deduction is only computed
					// for a real amount.
					if(!amountSpinner.getSelectedItem().toString().equals("Choose..."))
					{
						// Parses the USD value and multiplies by the coin rate, the cast dropping
						// any fraction; e.g. "10 USD" at rate 1000 gives 10000, shown as "-10,000
						// Coins".
						int deductedCoins = (int) (Integer.valueOf(amountSpinner.getSelectedItem().toString().split(" ")[0]) * coinConfig.getCoinRate());
						String formatted = new DecimalFormat("#,###,###").format(deductedCoins);
						deductedCoinsText.setText("-" + formatted + " Coins");
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> p1)
				{
					
				}
		});
				
		payButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p1)
				{
					if(paypalIdInput.getText().toString().isEmpty())
					{
						Toast.makeText(PaypalActivity.this, getString(R.string.wrongPaypalId), Toast.LENGTH_SHORT).show();
					}
					else if(amountSpinner.getSelectedItem().toString().equals("Choose..."))
					{
						Toast.makeText(PaypalActivity.this, "you not choose Amount!", Toast.LENGTH_SHORT).show();
					}
					else if(Integer.valueOf(amountSpinner.getSelectedItem().toString().split(" ")[0]) > (Integer.valueOf(accountPrefs.getString("balance", null)) / coinConfig.getCoinRate()))
					{
						// Reached when the amount exceeds balance divided by coin rate, e.g. a
						// balance of 8000 at rate 1000 allows at most 8 USD, so 10 is refused.
						Toast.makeText(PaypalActivity.this, "Coin is not enough!", Toast.LENGTH_SHORT).show();
					}
					else
					{
						try
						{
							// Not cancelable, so the dialog closes only through Ok or Cancel.
							AlertDialog.Builder confirmDialog = new AlertDialog.Builder(PaypalActivity.this);
							confirmDialog.setTitle("Confirm Paypal");
							LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);   
							View view = layoutInflater.inflate(R.layout.alertdialog_sendpaypal, null);
							TextView idValueText = (TextView) view.findViewById(R.id.paypal_id_value);
							TextView amountValueText = (TextView) view.findViewById(R.id.amount_value);
							idValueText.setText(paypalIdInput.getText().toString());
							amountValueText.setText(amountSpinner.getSelectedItem().toString());
							confirmDialog.setView(view);
							confirmDialog.setCancelable(false);
							confirmDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// Order matters: PaymentTask reads index 0 as the PayPal
										// id and index 1 as the bare numeric amount.
										List<String> values = new ArrayList<>();
										values.add(paypalIdInput.getText().toString());
										values.add(amountSpinner.getSelectedItem().toString().split(" ")[0]);
										// When offline nothing is sent and the dialog simply
										// closes without a message.
										if(NetworkChecker.isConnected(PaypalActivity.this))
										{
											// Shown before execute so that onPostExecute always
											// has a dialog to dismiss.
											progressDialog = ProgressDialog.show(PaypalActivity.this, "Paypal Payment", "Paying...");	
											new PaymentTask().execute(values);
										}
										dialog.dismiss();
									}
								});

							confirmDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(final DialogInterface dialog, int which)
									{
										
									}
								});
							AlertDialog confirmM = confirmDialog.create();
							confirmM.show();
						} 
						catch (Exception e)
						{
							Log.e("PaypalActivity", e.toString());
						}
					}
				}
			});
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Still null when no payment was ever started.
		if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Sends the payment request off the main thread and reports the reply on it.
	 */
	public class PaymentTask extends AsyncTask<List <String> , Void , JSONObject>
	{

			@Override
			public JSONObject doInBackground(List <String>... data) 
			{	
				// Envelope sent: request "api", the function name, session_id, and parameters
				// holding userExecute (user_id, country) and inputData (country, paypal_id,
				// amount, package_name).
				JSONObject jObj = new JSONObject();
				JSONObject parameters = new JSONObject();
				try {		
					JSONObject inputDataObj = new JSONObject();
					JSONObject userExecute = new JSONObject();
					userExecute.put("user_id", accountPrefs.getString("userId", null));
					userExecute.put("country", accountPrefs.getString("country", null));
					parameters.put("userExecute", userExecute);
					inputDataObj.put("country", accountPrefs.getString("country", null));
					inputDataObj.put("paypal_id", data[0].get(0));
					inputDataObj.put("amount", data[0].get(1));
					inputDataObj.put("package_name", getBaseContext().getPackageName());
					parameters.put("inputData", inputDataObj);

					jObj.put("request", "api");
					jObj.put("function", "Account.PaypalPayment");
					jObj.put("session_id", accountPrefs.getString("sessionId", null));
					jObj.put("parameters", parameters);
					// Times only the ApiClient.send round trip, which is logged as timeServer.
					long timeStart = System.currentTimeMillis();
					JSONObject jsonResponse = new JSONObject(ApiClient.send(jObj.toString()));
					JSONObject analytics = new JSONObject();
					analytics.put("action", "PaypalPayment");
					analytics.put("timeServer", System.currentTimeMillis() - timeStart);
					AnalyticsLogger.log(PaypalActivity.this, "PaypalPayment", analytics);

					// Status "0" is success; the new balance is saved here in the background, so
					// the stored value is already updated when the screen reads it next.
					if(jsonResponse.getString("status").equals("0"))
					{
						SharedPreferences.Editor accEditor = accountPrefs.edit();
						accEditor.putString("balance", jsonResponse.getJSONObject("account").getString("balance"));
						accEditor.apply(); 
					}
					return jsonResponse;
				} 
				catch (Exception e) 
				{
					Log.e("PaypalActivity", e.toString());
				}
				// Any failure, from building the request to parsing the reply, yields null;
				// onPostExecute then fails on result and falls into its generic error message.
				return null;
			}

		@Override
		public void onPostExecute(final JSONObject result)
		{
			progressDialog.dismiss();
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(PaypalActivity.this);
			alertDialog.setTitle(getString(R.string.titleAlertDialog));
			try
			{
				// On success the device subscribes to the payment topic, and the message combines
				// the id, amount, shown deduction and server balance.
				if(result.getString("status").equals("0"))
				{
					FirebaseMessaging.getInstance().subscribeToTopic("user_paypal_payment");
					alertDialog.setMessage(String.format(getString(R.string.paypalAlertMsg), paypalIdInput.getText().toString(), amountSpinner.getSelectedItem().toString(), deductedCoinsText.getText(), result.getJSONObject("account").getString("balance")));
				}
				else if(result.getString("status").equals("1") && result.getString("message").startsWith("SESSION_INVALID:")) {
					// For an invalid session, when a refresh is allowed the shared flag is cleared
					// before starting it, so another invalid reply does not start a second
					// refresh; that path returns without showing any dialog.
					alertDialog.setMessage(getString(R.string.session_invalid_reset_e));
					if(AppConfig.canRefreshSession) {
						AppConfig.canRefreshSession = false;
						new SessionRefreshTask(getApplicationContext()).execute();
						return;
					}
				}
				else
				{
					alertDialog.setMessage(result.getString("message"));
				}
			}
			catch (Exception e)
			{
				// Details are logged only in debug builds; the user always sees the generic text.
				if(AppConfig.debug)
				{
					Log.e("PaypalActivity", e.toString());
				}
				alertDialog.setMessage("Error connect server!");
			}

			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						try 
						{
							// Only a successful payment closes the screen; on failure the user
							// stays to correct the input, and a null result lands in the catch.
							if(result.getString("status").equals("0"))
							{
								finish();
							}
						}
						catch (Exception e)
						{
							Log.e("PaypalActivity", e.toString());
						}
						dialog.dismiss();
					}
				});
			// A screen closed meanwhile has no window left to show the reply in.
			if(isDestroyed())
			{
				return;
			}
			// Reached only while the activity window still exists.
			AlertDialog alert = alertDialog.create();
			alert.show();
			super.onPostExecute(result);
		}
	}
}

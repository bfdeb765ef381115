/*
 * Shows an integer on seven digit spinners, units in slot 0 up to millions in slot 6, all found in
 * the inflated "flipmeter" layout. setValue peels off each decimal digit from the highest place
 * down, hands it to the matching FlipmeterSpinner, and adjusts pendingFlips once per digit.
 */
package com.daltabex.earnmoney20.more.egg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.daltabex.earnmoney20.R;

public class Flipmeter extends LinearLayout {

	public FlipmeterSpinner[] digitSpinners;
	public int value;
	public int pendingFlips = 0;
	
	public Flipmeter(Context context) {
		super(context);
		initViews(context);
	}
	
	public Flipmeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public final void initViews(Context context) {
		digitSpinners = new FlipmeterSpinner[7];

		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.flipmeter, this, true);
		
		
		// Slot i must hold the 10^i place, because setValue indexes the spinners by exponent.
		digitSpinners[0] = (FlipmeterSpinner) findViewById(R.id.unit_spinner);
		digitSpinners[1] = (FlipmeterSpinner) findViewById(R.id.tens_spinner);
		digitSpinners[2] = (FlipmeterSpinner) findViewById(R.id.hundreds_spinner);
		digitSpinners[3] = (FlipmeterSpinner) findViewById(R.id.thousands_spinner);
		digitSpinners[4] = (FlipmeterSpinner) findViewById(R.id.ten_thousands_spinner);
		digitSpinners[5] = (FlipmeterSpinner) findViewById(R.id.hundred_thousand_spinner);
		digitSpinners[6] = (FlipmeterSpinner) findViewById(R.id.million_spinner);
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value, boolean animate, boolean immediate) {
		this.value = value;
		// split the value into its 7 decimal digits, highest first
		for(int i=6; i>0; i--) {
			int step = (int) Math.pow(10.0, i);
			int digit = (int)Math.floor(value/step);
			value -= digit*step;
			digitSpinners[i].setDigit(digit, animate, immediate);
			adjustPending(animate);
		}
		digitSpinners[0].setDigit(value, animate, immediate);
		adjustPending(animate);
	}

	public final synchronized int adjustPending(Boolean adjustment) {
		// Null returns the count unchanged, true increments it and false decrements it;
		// synchronized keeps concurrent updates from being lost. setValue passes its animate flag
		// seven times, so each animated call raises the count by 7 and each non-animated call
		// lowers it by 7.
		return adjustment == null ? pendingFlips : adjustment ? ++pendingFlips : --pendingFlips;
	}
}

/*
 * Represents one digit slot of the Flipmeter: every constructor inflates "flip_meter_item" into
 * this view and wraps it in a DigitFlipper, and setDigit forwards each digit update straight to
 * that flipper.
 */
package com.daltabex.earnmoney20.more.egg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.daltabex.earnmoney20.R;

import unnamed.DigitFlipper;

public class FlipmeterSpinner extends RelativeLayout {
	public Context context;
	public DigitFlipper digitFlipper = null;
	public View spinnerView = null;
	public int currentDigit;

    public FlipmeterSpinner(Context context) {
		super(context);
		this.context = context;
		init();
	}
    
    public FlipmeterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    	init();
     }
    
	public FlipmeterSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * <p>Inflates the spinner layout</p>
	*/
	public final void inflateView () {
		LayoutInflater inflater =
	        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflating with a non-null root attaches the layout to this spinner and returns that
	    // root, so spinnerView is the spinner itself.
	    spinnerView = inflater.inflate(R.layout.flip_meter_item, this);  
	}

	/**
	 * <p>Inflates the view and creates its digit flipper</p>
	*/
	public final void init() {
		inflateView();
		// The View constructor has already read android:id, so getId() gives the XML id when the
		// spinner comes from a layout, and View.NO_ID when it is built in code.
		digitFlipper = new DigitFlipper(context, getId(), spinnerView, null);
	}
	
	/**
	 * <p>Get current digit</p>
	*/
	public int getCurrentDigit(){
		return currentDigit;
	}
	
	public View getFlipmeterSpinner(){
		return spinnerView;
	}

	public void setDigit(int digit, boolean animate, boolean immediate) {
		// The digit and both flags are passed on unchanged.
		digitFlipper.setDigit(digit, animate, immediate);
	}
}

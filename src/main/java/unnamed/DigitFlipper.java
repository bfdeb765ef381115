/*
 * Holds the digit shown in a TextView found inside a given spinner view. When asked to animate a
 * changed digit, it turns that view from edge-on back to flat.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daltabex.earnmoney20.R;

/**
 * Shows one digit of the flip meter in its spinner's TextView, with a short flip when animated.
 */
public class DigitFlipper {
    public Context context;
    public int id;
    public TextView digitView;
    public Object callback;
    /**
     * -1 is not a digit, so a first setDigit with any value from 0 to 9 counts as a change.
     */
    public int digit = -1;

    public DigitFlipper(Context context, int id, View spinnerView, Object callback) {
        this.context = context;
        this.id = id;
        this.callback = callback;
        digitView = spinnerView.findViewById(R.id.flip_digit);
    }

    public void setDigit(int digit, boolean animate, boolean immediate) {
        boolean changed = digit != this.digit;
        this.digit = digit;
        digitView.setText(String.valueOf(digit));
        if (animate && changed) {
            // Cancelling first stops a turn still running from an earlier call, so the new one
            // starts from -90 degrees instead of partway through.
            digitView.animate().cancel();
            digitView.setRotationX(-90);
            // immediate halves the turn to 150 ms, against the usual 300 ms.
            digitView.animate().rotationX(0).setDuration(immediate ? 150 : 300).start();
        }
    }
}

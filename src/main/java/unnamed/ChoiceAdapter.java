/*
 * Shows each string of a fixed array in item_choice, for both the closed spinner and its drop-down
 * rows.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.daltabex.earnmoney20.R;

/**
 * Spinner adapter over a list of texts.
 */
public class ChoiceAdapter extends ArrayAdapter<String> {

    public ChoiceAdapter(Context context, String[] items) {
        super(context, R.layout.item_choice, items);
        setDropDownViewResource(R.layout.item_choice);
    }
}

/*
 * Feeds AltOperator entries to a spinner, for the closed view and the open list alike, using the
 * item_choice layout.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltabex.earnmoney20.R;
import com.daltabex.earnmoney20.core.reward.model.AltOperator;

import java.util.List;

/**
 * Spinner adapter showing the names of the operators a number can be topped up with.
 */
public class AltOperatorAdapter extends ArrayAdapter<AltOperator> {

    public AltOperatorAdapter(Context context, List<AltOperator> operators) {
        super(context, R.layout.item_choice, operators);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates or reuses the row and fills it from toString; that text is then
        // replaced with the operator's name. The cast requires item_choice's root to be a
        // TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows go through the same getView, so they also show names in item_choice.
        return getView(position, convertView, parent);
    }
}

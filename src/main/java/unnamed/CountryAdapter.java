/*
 * Binds a list of CountryCommon entries to RecyclerView rows inflated from item_country, one row
 * per entry, each showing the entry's name and dial code. The list is held by reference. setItems
 * swaps it and redraws the rows, while getItemCount and onBindViewHolder read it directly, so the
 * list must not be null once the view asks for rows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltabex.earnmoney20.R;
import com.daltabex.earnmoney20.core.reward.model.CountryCommon;

import java.util.List;

/**
 * Rows of the country picker: name and dial code.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryHolder> {
    public Context context;
    public List<CountryCommon> items;

    public CountryAdapter(Context context, List<CountryCommon> items) {
        this.context = context;
        this.items = items;
    }

    public List<CountryCommon> getItems() {
        return items;
    }

    public void setItems(List<CountryCommon> items) {
        this.items = items;
        // Redraws every row, since the new list may differ from the old one in size and order.
        notifyDataSetChanged();
    }

    @Override
    public CountryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CountryHolder(LayoutInflater.from(context).inflate(R.layout.item_country, parent, false));
    }

    @Override
    public void onBindViewHolder(CountryHolder holder, int position) {
        // The position comes from RecyclerView and stays below getItemCount, which is
        // items.size().
        holder.name.setText(items.get(position).getName());
        holder.dialCode.setText(items.get(position).getDial_code());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class CountryHolder extends RecyclerView.ViewHolder {
        public TextView name, dialCode;

        public CountryHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.countryName);
            dialCode = itemView.findViewById(R.id.countryDialCode);
        }
    }
}

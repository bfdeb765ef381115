/*
 * Shows each Package's value followed by the currency in RecyclerView rows, and keeps one selected
 * position. A tap stores that row's position and rewrites the given terms CheckBox text from
 * purchase_terms with the value, phone number and operator name. It then redraws all rows so only
 * the chosen one is marked. getSelectedPackage returns that package, or null before any tap.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltabex.earnmoney20.R;
import com.daltabex.earnmoney20.core.reward.model.Package;

import java.util.List;

/**
 * The operator's top-up values; a tap selects one and words the terms box for it.
 */
public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageHolder> {
    public Context context;
    public List<Package> packages;
    public String currency, phoneNumber, operatorName;
    public CheckBox termsCheckBox;
    /**
     * -1 means nothing has been chosen yet; any other value indexes packages.
     */
    public int selectedPosition = -1;

    public PackageAdapter(Context context, List<Package> packages, String currency, CheckBox termsCheckBox, String phoneNumber, String operatorName) {
        this.context = context;
        this.packages = packages;
        this.currency = currency;
        this.termsCheckBox = termsCheckBox;
        this.phoneNumber = phoneNumber;
        this.operatorName = operatorName;
    }

    public Package getSelectedPackage() {
        // For example, after a tap on the third row, selectedPosition is 2 and this returns
        // packages.get(2).
        return selectedPosition == -1 ? null : packages.get(selectedPosition);
    }

    @Override
    public PackageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PackageHolder(LayoutInflater.from(context).inflate(R.layout.item_package, parent, false));
    }

    @Override
    public void onBindViewHolder(final PackageHolder holder, int position) {
        holder.value.setText(packages.get(position).getValue() + " " + currency);
        // Rebinding marks only the row whose position matches, so the selected state moves with
        // the choice.
        holder.value.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position at tap time, not the position captured when
                // the row was bound.
                selectedPosition = holder.getAdapterPosition();
                // For example, value 50 with currency "USD" gives "50 USD" as the first format
                // argument, followed by the phone number and the operator name.
                termsCheckBox.setText(context.getString(R.string.purchase_terms, packages.get(selectedPosition).getValue() + " " + currency, phoneNumber, operatorName));
                // A full redraw clears the selected state from the row chosen before.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null package list shows no rows instead of failing.
        return packages == null ? 0 : packages.size();
    }

    public static class PackageHolder extends RecyclerView.ViewHolder {
        public TextView value;

        public PackageHolder(View itemView) {
            super(itemView);
            value = itemView.findViewById(R.id.packageValue);
        }
    }
}

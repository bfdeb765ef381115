/*
 * Shows the coin balance kept in the "accountInfo" preferences and opens the three cash-out
 * screens from their buttons. onCreateView inflates the layout, keeps the balance TextView and
 * wires each button through open. onResume then fills in the text, which relies on onCreateView
 * having run first.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltabex.earnmoney20.R;
import com.daltabex.earnmoney20.core.reward.PaypalActivity;
import com.daltabex.earnmoney20.core.reward.PhoneRechargeActivity;
import com.daltabex.earnmoney20.core.reward.PurchaseActivity;

/**
 * The wallet tab: the stored balance and the ways to cash it out.
 */
public class WalletFragment extends Fragment {
    public TextView balanceText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewLayout = inflater.inflate(R.layout.fragment_wallet, container, false);
        balanceText = viewLayout.findViewById(R.id.walletBalance);
        open(viewLayout, R.id.walletPaypal, PaypalActivity.class);
        open(viewLayout, R.id.walletRecharge, PhoneRechargeActivity.class);
        open(viewLayout, R.id.walletPurchase, PurchaseActivity.class);
        return viewLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A cash-out screen changes the stored balance, so it is read again on every return.
        balanceText.setText(getActivity().getSharedPreferences("accountInfo", Context.MODE_PRIVATE)
                .getString("balance", "0") + " Coin");
    }

    /**
     * Makes a click on the view with this id start the given activity class from this fragment's
     * activity; the id must exist in viewLayout, since a missing view comes back null.
     */
    public final void open(View viewLayout, int id, final Class<?> screen) {
        viewLayout.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
            }
        });
    }
}

/*
 * Lists one state's records from NotificationStore in a ListView, mapping the app_name, coin and
 * date columns to the row's text views. An empty-text view shows when the cursor has no rows. The
 * store and cursor are opened when the view is built and closed when it is destroyed.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.fragment.app.Fragment;

import com.daltabex.earnmoney20.R;

/**
 * History tab of the offers clicked; the other two tabs show the opened and credited ones.
 */
public class FirstTabFragment extends Fragment {

    /**
     * State 0 selects the clicked offers in NotificationStore.getApps.
     */
    public int state = 0;
    public NotificationStore store;
    public SimpleCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        store = new NotificationStore(getContext());
        ListView listView = view.findViewById(R.id.list_view);
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        adapter = new SimpleCursorAdapter(getContext(), R.layout.item_history, store.getApps(state),
                new String[]{"app_name", "coin", "date"}, new int[]{R.id.tv_app_name, R.id.tv_coin, R.id.tv_date}, 0);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter keeps its cursor open, so the cursor is closed before the store itself is
        // closed.
        adapter.getCursor().close();
        store.close();
    }
}

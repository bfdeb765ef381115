/*
 * Feeds MiniGameItem entries to an AdapterView such as a ListView. It reuses a row inflated from
 * item_mini_game when one is handed back, and fills the row's image, title and description from
 * the item at that position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltabex.earnmoney20.R;

import java.util.List;

/**
 * Rows of the Get More and mini games lists.
 */
public class MiniGameAdapter extends BaseAdapter {

    public Context context;
    public List<MiniGameItem> items;

    public MiniGameAdapter(Context context, List<MiniGameItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available. Otherwise the old row is refilled
        // in place, which is why all three of its views are set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mini_game, parent, false);
        }
        MiniGameItem item = items.get(position);
        // a colour resource works as well as a drawable here
        ((ImageView) convertView.findViewById(R.id.item_image)).setImageResource(item.getImageRes());
        ((TextView) convertView.findViewById(R.id.item_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.item_description)).setText(item.getDescription());
        return convertView;
    }
}

/*
 * Binds GameItem entries to RecyclerView rows inflated from item_game, filling the title and guide
 * text and loading the icon with Glide from the item's icon address. Each bind sets a fresh click
 * listener that opens the item's url through an ACTION_VIEW intent, so the address is shown by
 * whichever installed app handles it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daltabex.earnmoney20.R;

import java.util.List;

/**
 * Rows of the games list; a tap opens the game's page.
 */
public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.GameHolder> {

    public Context context;
    public List<GameItem> games;

    public GameListAdapter(Context context, List<GameItem> games) {
        this.context = context;
        this.games = games;
    }

    /**
     * Caches the three row views, found once for each inflated row, so that binding does not
     * search the layout again.
     */
    public class GameHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView guide;

        public GameHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.game_icon);
            title = view.findViewById(R.id.game_title);
            guide = view.findViewById(R.id.game_guide);
        }
    }

    @Override
    public GameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GameHolder(LayoutInflater.from(context).inflate(R.layout.item_game, parent, false));
    }

    @Override
    public void onBindViewHolder(GameHolder holder, int position) {
        // Declared final so the anonymous listener below can capture it. A recycled row gets a new
        // listener for its new item on its next bind.
        final GameItem game = games.get(position);
        holder.title.setText(game.getTitle());
        holder.guide.setText(game.getTextGuide());
        // Glide ties the load to context and replaces any load still pending on this recycled
        // ImageView, so a row never ends up with an earlier item's icon.
        Glide.with(context).load(game.getIconUrl()).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.parse accepts any string. If no installed app handles the resulting address,
                // startActivity throws ActivityNotFoundException.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(game.getUrl())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return games.size();
    }
}

/*
 * Renders a JSON array of feature objects as plain TextView rows built in code, padded by 16dp
 * converted to pixels. The selection lives in the adapter and is changed through
 * setSelectedPosition, which redraws every row. Taps go to the MenuItemClickListener with the
 * row's current adapter position; changing the selection is left to the caller.
 */
package veldaza.android.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;

import privaza.android.baselib.listeners.MenuItemClickListener;
import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.utils.AppConfig;

/**
 * The drawer menu: one row per configured feature (its feature_name); the selected row is drawn
 * in the primary colour.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    private final Context context;
    private final JSONArray items;
    /**
     * A value of -1 means no primary colour, so the selected row falls back to dark grey when no
     * theme colour applies.
     */
    private final int primaryColor;
    private int selectedPosition;
    private final MenuItemClickListener listener;

    public MenuAdapter(Context context, JSONArray items, int primaryColor, int selectedPosition, MenuItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.primaryColor = primaryColor;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // The whole list is refreshed so that both the old and the new selected rows are bound
        // again.
        notifyDataSetChanged();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Example: 16 at density 2.0 gives 32 pixels on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        return new MenuViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, int position) {
        // A missing feature_name gives an empty string from optString, so the row shows no text.
        holder.title.setText(Html.fromHtml(items.optJSONObject(position).optString("feature_name")));
        // The drawer takes the menu theme's colours; the selected row is set off by a shade.
        ThemeModel menuTheme = AppConfig.clientBasicInfo.getMenuThemeModel();
        boolean themed = menuTheme != null && !TextUtils.isEmpty(menuTheme.getText_color());
        // A theme text colour, when set, is used for every row; otherwise the selected row takes
        // primaryColor and all other rows are dark grey.
        holder.title.setTextColor(themed ? Color.parseColor(menuTheme.getText_color()) : position == selectedPosition && primaryColor != -1 ? primaryColor : Color.DKGRAY);
        // When the theme colour applies, this translucent black background is the only mark of the
        // selected row.
        holder.title.setBackgroundColor(position == selectedPosition ? 0x33000000 : Color.TRANSPARENT);
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays correct after rows move; it is
                // RecyclerView.NO_POSITION (-1) while the row is being removed.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        MenuViewHolder(TextView title) {
            super(title);
            this.title = title;
        }
    }
}

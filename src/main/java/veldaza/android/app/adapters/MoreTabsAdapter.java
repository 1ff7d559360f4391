/*
 * Lists a JSON array of tab objects as padded TextView rows built in code. Each tap turns the
 * whole tab object into a string in the feature_details extra and starts MainActivityContainer
 * through the fragment. Because the fragment starts it, the result with request code 10 comes back
 * to that fragment's onActivityResult rather than to the activity's.
 */
package veldaza.android.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import veldaza.android.app.activities.MainActivityContainer;

/**
 * The tabs past the tab bar's fourth, one row each (feature_name); a tap opens the feature in
 * MainActivityContainer for result 10 to the hosting fragment.
 */
public class MoreTabsAdapter extends RecyclerView.Adapter<MoreTabsAdapter.TabViewHolder> {

    /**
     * Serves as the Context for building the rows and the intents.
     */
    private final Activity activity;
    private final JSONArray tabs;
    private final Fragment fragment;

    public MoreTabsAdapter(Activity activity, JSONArray tabs, Fragment fragment) {
        this.activity = activity;
        this.tabs = tabs;
        this.fragment = fragment;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(activity);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 16dp in pixels; at density 3.0 this gives 48.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        return new TabViewHolder(row);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        // Declared final so the click listener keeps this row's own tab object.
        final JSONObject tab = tabs.optJSONObject(position);
        holder.title.setText(Html.fromHtml(tab.optString("feature_name")));
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MainActivityContainer.class);
                // The JSON travels as a string, since an intent extra cannot hold a JSONObject
                // directly.
                intent.putExtra("feature_details", tab.toString());
                fragment.startActivityForResult(intent, 10);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tabs.length();
    }

    static class TabViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TabViewHolder(TextView title) {
            super(title);
            this.title = title;
        }
    }
}

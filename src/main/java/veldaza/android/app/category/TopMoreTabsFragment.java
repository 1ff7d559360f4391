/*
 * Lists the tabs that come after the first four entries returned by dataManager.getTabs in a
 * divided RecyclerView. The leading entries are removed from that same JSONArray before it goes to
 * MoreTabsAdapter along with this fragment. A result for request code 10 with RESULT_OK and an
 * "error" extra of "0" refreshes the list through notifyAdapter.
 */
package veldaza.android.app.category;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import veldaza.android.app.R;
import veldaza.android.app.adapters.MoreTabsAdapter;

import org.json.JSONArray;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.customView.ListDividerDecoration;
import privaza.android.baselib.utils.ErrorReporter;

public class TopMoreTabsFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private View rootView;
    private MoreTabsAdapter adapter;
    private JSONArray moreTabs;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.tabs_top_more_layout, container, false);
        try {
            initViews();
            moreTabs = dataManager.getTabs();
            int tabsMorelimit = 4;
            int length = moreTabs.length();
            // The cut is capped at the array length. With 6 tabs, 4 are removed and 2 are listed;
            // with 3 tabs, all 3 are removed and the list is empty.
            if (!(length > tabsMorelimit)) {
                tabsMorelimit = length;
            }

            // Drop the first tabs; only the remaining ones are listed here
            for(int i=0; i<tabsMorelimit;i++) {
                // Removing index 0 each time shifts the rest down, so this drops the first
                // tabsMorelimit entries in order. The array from getTabs is changed in place.
                moreTabs.remove(0);
            }
            recyclerView.setHasFixedSize(true);
            // use a linear layout manager
            recyclerView.addItemDecoration(new ListDividerDecoration(activity));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            adapter =  new MoreTabsAdapter(activity, moreTabs,this);

            recyclerView.setAdapter(adapter);
        }
        catch (Exception e)
        {
            // Any failure is reported and the inflated view is still returned, in which case
            // adapter may stay null.
            new ErrorReporter(activity, e, "YOUR_APP_ID", "YOUR_ACCESS_KEY","").execute();
        }
        return rootView;

    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.tabs_top_more_layout_list_listview);
    }

    public void notifyAdapter()
    {
        // Requires onCreateView to have created the adapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    if (data.hasExtra("error")) {
                        // Only an explicit "0" error value triggers the refresh. A missing extra,
                        // any other value, or a non-OK result leaves the list as it is.
                        if(data.getStringExtra("error").equals("0")){
                            notifyAdapter();
                        }
                    }
                }
                break;
        }
    }

}

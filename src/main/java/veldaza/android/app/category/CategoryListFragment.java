/*
 * Builds its view in code, with a message TextView above an ExpandableListView, and at once asks
 * the host activity's service for categories with what 4. The reply is stored in the categories
 * field, and the click listeners index that field by group and child position, so the adapter must
 * keep the same order. Casting the host means this fragment works only inside a
 * ShopifyBaseActivity.
 */
package veldaza.android.app.category;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.model.CategoryModel;
import veldaza.android.app.R;
import veldaza.android.app.activities.ProductActivity;
import veldaza.android.app.activities.ShopifyBaseActivity;
import veldaza.android.app.adapters.CategoryExpandableAdapter;

/**
 * The categories feature in its list layout: all categories (what 4) with their sub-categories
 * in CategoryExpandableAdapter; a sub-category, or a category without any, opens its products.
 */
public class CategoryListFragment extends BaseFragment {

    private ExpandableListView listView;
    private TextView messageView;
    private ArrayList<CategoryModel> categories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(context);
        listView = new ExpandableListView(context);
        view.addView(messageView);
        view.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets the list handle the tap and expand the group; only a
                // category with no children opens its products.
                if (parent.getExpandableListAdapter().getChildrenCount(groupPosition) > 0)
                    return false;
                openProducts(categories.get(groupPosition));
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Looks up the tapped sub-category in the same list the adapter was built from.
                openProducts(categories.get(groupPosition).getSubCategories().get(childPosition));
                return true;
            }
        });
        ((ShopifyBaseActivity) activity).sendMessageToService(4, new Bundle(), new Messenger(new ReplyHandler()));
        return view;
    }

    /**
     * Passes the id, the name as title, and the model itself, which are the three extras
     * ProductActivity reads.
     */
    private void openProducts(CategoryModel category) {
        Intent intent = new Intent(context, ProductActivity.class);
        intent.putExtra("ID", category.getCategory_id());
        intent.putExtra(getString(R.string.title), category.getCategory_name());
        intent.putExtra(getString(R.string.categorymodel), category);
        startActivity(intent);
    }

    @SuppressLint("HandlerLeak")
    private class ReplyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Drops other what codes and any reply that arrives after the fragment is detached,
            // when getString and the views can no longer be used.
            if (msg.what != 4 || !isAdded())
                return;
            Bundle bundle = msg.getData();
            // The field is set even when the request fails, so a failed reply can leave categories
            // null.
            categories = bundle.getParcelableArrayList(getString(R.string.list));
            // A true status with an empty list still hides the message and shows an empty list.
            if (bundle.getBoolean("REQUEST_STATUS") && categories != null) {
                messageView.setVisibility(View.GONE);
                listView.setAdapter(new CategoryExpandableAdapter(context, categories));
            } else {
                // Shows the service's message when the reply has one, or else the no-categories
                // text.
                messageView.setText(bundle.getString(getString(R.string.message), getString(R.string.no_category_store)));
            }
        }
    }
}

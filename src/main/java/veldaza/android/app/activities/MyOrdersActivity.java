/*
 * Shows an orders tab and a returns tab as two stacked layouts, only one of which is visible at a
 * time. Tapping a tab swaps the visibility and colors the tapped tab with title_background_color.
 * The other tab goes back to the orders tab's original layout color. Each tab gets two rows
 * inflated from fixed layouts, and the title is set once the service is bound.
 */
package veldaza.android.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import veldaza.android.app.R;

public class MyOrdersActivity extends ShopifyBaseActivity {

    int defaultTextColor = 0;

    TextView myOrdersTab = null;
    TextView myReturnsTab = null;

    LinearLayout ordersLayout = null;
    LinearLayout returnsLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        ordersLayout = (LinearLayout) findViewById(R.id.layout_orders);
        returnsLayout = (LinearLayout) findViewById(R.id.layout_returns);
        ordersLayout.setVisibility(View.VISIBLE);
        returnsLayout.setVisibility(View.GONE);
        myOrdersTab = (TextView) findViewById(R.id.txtView_my_orders);
        // Read before the next line recolors the tab. Reading it afterwards would capture the
        // highlight color instead of the layout's own color.
        defaultTextColor =  myOrdersTab.getTextColors().getDefaultColor();
        myOrdersTab.setTextColor(getResources().getColor(R.color.title_background_color));
        myReturnsTab = (TextView) findViewById(R.id.txtView_my_returns);
        myOrdersTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ordersLayout.setVisibility(View.VISIBLE);
                returnsLayout.setVisibility(View.GONE);
                myOrdersTab.setTextColor(getResources().getColor(R.color.title_background_color));
                myReturnsTab.setTextColor(defaultTextColor);
            }
        });
        myReturnsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ordersLayout.setVisibility(View.GONE);
                returnsLayout.setVisibility(View.VISIBLE);
                myReturnsTab.setTextColor(getResources().getColor(R.color.title_background_color));
                myOrdersTab.setTextColor(defaultTextColor);
            }
        });
        addOrderRows();
        addReturnRows();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * Adds two order rows, and only the first row's image opens MyOrdersDetailsActivity. Because
     * the rows are inflated with a null parent, the root layout params from the XML are not
     * applied when they are added.
     */
    private void addOrderRows() {

        View orderRow = getLayoutInflater().inflate(R.layout.my_orders_tab, null);
        View orderImage = orderRow.findViewById(R.id.imgView_order_image);
        orderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext().getApplicationContext(), MyOrdersDetailsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        });
        ordersLayout.addView(orderRow);
        View secondOrderRow = getLayoutInflater().inflate(R.layout.my_orders_tab, null);
        ordersLayout.addView(secondOrderRow);
    }

    /**
     * Works like addOrderRows but fills the returns layout, and neither row has click handling.
     */
    private void addReturnRows() {
        View returnRow = getLayoutInflater().inflate(R.layout.my_order_returns_tab, null);
        returnsLayout.addView(returnRow);
        View secondReturnRow = getLayoutInflater().inflate(R.layout.my_order_returns_tab, null);
        returnsLayout.addView(secondReturnRow);
    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder serviceBinder) {
        // The title is applied here, once the base activity reports its service bound, not in
        // onCreate.
        setStyledTitle(Html.fromHtml(getString(R.string.my_orders)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}

/*
 * Shows the store's categories in a RecyclerView, taking the list either from the fragment
 * arguments or by asking the hosting activity's service for it with request code 34. Requests go
 * out through sendToActivity with a Messenger wrapping ReplyHandler, and replies come back through
 * handleResponse, which stores the new list and config and rebuilds the adapter in
 * populateRecyclerView. A local "init_update_broadcast" repeats the same request, using the
 * appFeatureId saved in onCreateView. When the list is null or empty, an error view with a retry
 * button replaces the list.
 */
package veldaza.android.app.category;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import veldaza.android.app.MainMenuTypeThree;
import veldaza.android.app.R;
import veldaza.android.app.activities.ShopifyBaseActivity;
import veldaza.android.app.adapters.CategoryAdapter;
import veldaza.android.app.util.LogUtil;

import org.json.JSONObject;

import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;

public class CategoryFragment extends privaza.android.baselib.BaseFragment {
    /**
     * Starts empty in onCreateView, then is replaced by the argument list or by the list in a
     * successful reply.
     */
    private ArrayList<LayoutModel> layoutModels;
    /**
     * Passed to the adapter with the list; a reply replaces it only when it carries the
     * tag_details key, otherwise the earlier config stays.
     */
    private CategoryConfigModel config;

    private RecyclerView recyclerView;
    private CategoryAdapter categoriesAdapter = null;
    private ProgressBar progressBar, loadMoreProgressBar;
    private View errorView;
    private TextView errorTextView;
    private CartManager cartManager;
    /**
     * The Handler is created in onCreateView on the main thread, so service replies are handled
     * there and may touch views.
     */
    private Messenger messenger;
    /**
     * Set only when the list has to be requested, and reused by initUpdateReceiver for its repeat
     * requests.
     */
    private String appFeatureId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("CtgPg-onCreateView");
        layoutModels = new ArrayList<>();
        final Bundle bundle = getArguments();
        // Arguments are used only when they carry the list key; the config is then read from the
        // same bundle.
        if (bundle != null && bundle.containsKey(getString(R.string.list))) {
            layoutModels = bundle.getParcelableArrayList(getString(R.string.list));
            config = bundle.getParcelable(getString(R.string.config));
        }
        cartManager = CartManager.getInstance(context);
        messenger = new Messenger(new ReplyHandler());
        View view = inflater.inflate(R.layout.categories_page_34, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_itemCategories);
        progressBar = (ProgressBar) view.findViewById(R.id.category_progressBar);
        errorView = view.findViewById(R.id.error_CategoriesPage);
        errorTextView = (TextView) view.findViewById(R.id.error_screen_description);
        // The footer layout is inflated on its own and only its progress bar is kept; this
        // fragment only ever hides it.
        loadMoreProgressBar = (ProgressBar) inflater.inflate(R.layout.load_more_footer, null).findViewById(R.id.load_more_progressBar);
        view.findViewById(R.id.error_screen_retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("CtgPg-btn_retry_error");
                // A retry reloads only when nothing is shown and all three CartManager flags are
                // set; otherwise the tap only plays the animation.
                if (layoutModels.size() == 0 && CartManager.isInitialized && CartManager.isConfigLoaded && CartManager.isStoreReady) {
                    cartManager.reload();
                }
                v.startAnimation(clickAnimation);
            }
        });
        // Example: arguments without the list key leave layoutModels empty, so the request is sent
        // here instead of drawing the list.
        if (layoutModels == null || layoutModels.size() == 0) {
            Bundle requestData = new Bundle();
            requestData.putString("TAG", getString(R.string.category_tab));

            Bundle b = getArguments();
            if (b != null) {
                // A missing key stores null, and null is then put into the request as the feature
                // id.
                appFeatureId = b.containsKey("app_feature_id") ? b.getString("app_feature_id") : null;
                requestData.putString("app_feature_id", appFeatureId);
            }

            requestData.putBoolean("send_list", true);
            // The reply's what is 34, which ReplyHandler routes to handleResponse.
            sendToActivity(34, requestData);
            // A view recreated from the back stack would otherwise register the receiver twice.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(initUpdateReceiver);
            LocalBroadcastManager.getInstance(context).registerReceiver(initUpdateReceiver,
                    new IntentFilter("init_update_broadcast"));
        } else {
            // With preloaded arguments no request is made and no receiver is registered.
            populateRecyclerView(false);
        }
        return view;
    }

    /**
     * Builds the same request as onCreateView, except the feature id is added only when it is
     * non-empty.
     */
    private BroadcastReceiver initUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle requestData = new Bundle();
            requestData.putString("TAG", getString(R.string.category_tab));
            requestData.putBoolean("send_list", true);

            if (!TextUtils.isEmpty(appFeatureId)) {
                requestData.putString("app_feature_id", appFeatureId);
            }
            sendToActivity(34, requestData);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log("CtgPg-onResume");
        Logger.log("CtgPg-", "onResume");
        // The static flag is only cleared here; nothing is refreshed.
        if (MainMenuTypeThree.shouldRefresh) {
            MainMenuTypeThree.shouldRefresh = false;
        }
    }

    public void trackScreen() {
        trackScreenView();
    }

    /**
     * Sends a request through the hosting activity; the reply comes back to this fragment's messenger.
     */
    public void sendToActivity(int what, Bundle data) {
        // Without an attached activity the request is dropped with no reply, and the host must be
        // a ShopifyBaseActivity or the cast throws ClassCastException.
        if (getActivity() != null) {
            ((ShopifyBaseActivity) getActivity()).sendMessageToService(what, data, messenger);
        }
    }

    /**
     * Class to provide server response data with Handler mechanism
     */
    @SuppressLint("HandlerLeak")
    private class ReplyHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            // Replies with any other what value are ignored.
            switch (msg.what) {
                case 34:
                    handleResponse(msg);
                    break;
            }

        }
    }

    /**
     * Processing response of server request for category by parsing its json converted model list.
     */
    private void handleResponse(Message msg) {
        try {
            // Replies that arrive after the fragment is detached are dropped, since getString
            // needs an attached fragment.
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");
                // A failed status or a reply without the list leaves the current screen as it is.
                if (status && bundle.containsKey(getString(R.string.list))) {
                    layoutModels = bundle.getParcelableArrayList(getString(R.string.list));
                    if (bundle.containsKey(getString(R.string.tag_details)))
                        config = bundle.getParcelable(getString(R.string.tag_details));
                    // Replies pass true for isRoot, while preloaded arguments pass false.
                    populateRecyclerView(true);
                }
            }
        } catch (Exception e) {
            // Any exception while handling a reply is reported and swallowed, so the handler keeps
            // running.
            new ErrorReporter(context,
                    e, "APP_ID_PLACEHOLDER", "APP_TOKEN_PLACEHOLDER", this.getClass().getSimpleName()).execute();
        }
    }

    private void trackScreenView() {
        try {
            // The params and macros maps are both built from string resources and handed to the
            // base class's analyticsManager.
            JSONObject params = new JSONObject();
            String section = getString(R.string.tag_analytics_category);
            params.put(getString(R.string.tag_analytics_feature_name), section);
            params.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap macros = new HashMap<String, Object>();
            macros.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            analyticsManager.sendAnalyticsEvents(macros, params);
        } catch (Exception e) {
            // Any failure while building or sending the event is reported with the app id and
            // swallowed.
            new ErrorReporter(this.getActivity(), e, AppConfig.clientBasicInfo.getApp_id(),
                    "", this.getClass().getSimpleName()).execute();
        }
    }

    private void populateRecyclerView(boolean isRoot) {
        LogUtil.log("CtgPg-populateRecyclerViewList");
        // All indicators are hidden first, so after either branch only the list or only the error
        // view is visible.
        errorView.setVisibility(View.GONE);
        loadMoreProgressBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // Both a null list and an empty list fall through to the error message.
        if (layoutModels != null && layoutModels.size() > 0) { //Displaying list of categories
            recyclerView.setVisibility(View.VISIBLE);
            //initializing category adapter and setting list view to display
            categoriesAdapter = new CategoryAdapter(getActivity(), layoutModels, isRoot, config);
            // setting default layout manager
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(categoriesAdapter);
        } else {
            showErrorMessage(getString(R.string.no_category_store));
        }
    }

    private void showErrorMessage(String errorMsg) {
        LogUtil.log("CtgPg-showErrorIfNoCategories");
        // When the fragment is detached, no view is changed.
        if (isAdded()) {
            loadMoreProgressBar.setVisibility(View.GONE);
            errorTextView.setText(errorMsg);
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LogUtil.log("CtgPg-onDestroy");
            // Failures here are only printed, so teardown goes on.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(initUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

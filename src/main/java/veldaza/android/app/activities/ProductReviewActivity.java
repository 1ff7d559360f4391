/*
 * Lists reviews for one product, whose id and review type come from the Intent extras "Product_id"
 * and "type". Reviews are fetched a page at a time through ReviewListLoader on an RxJava IO thread
 * and delivered on the main thread, where they are added to one shared list shown by a
 * RecyclerView with a progress footer. A scroll listener asks for the next page near the bottom of
 * the list. The loading and isEnd flags gate every request, so only one runs at a time and none
 * are made after the last page. Network failures show an error screen whose retry button repeats
 * the load, and the pending subscription is disposed in onDestroy.
 */
package veldaza.android.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ecommerce.privaza.shopify.review.ReviewListLoader;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;

import veldaza.android.app.R;
import veldaza.android.app.adapters.ReviewAdapter;

import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.model.integrations.DataPassingModel;
import privaza.android.baselib.model.integrations.ReviewlistModel;

public class ProductReviewActivity extends ShopifyBaseActivity {

    private RecyclerView reviewList;
    private ProgressBar progressBar;
    private ReviewAdapter adapter;
    /*footer views for recycler views*/
    private View footerView;
    private ProgressBar footerProgress;
    private View noMoreDivider;
    private int currentPage = 1;
    private PALinearLayoutManager layoutManager;
    private boolean loading = false;
    private boolean isEnd = false;
    /**
     * When empty it is replaced by the first response's list, and the adapter is then built around
     * that same instance; later pages use addAll on it, which is why notifyDataSetChanged is
     * enough to show them.
     */
    private List<ReviewlistModel> reviews = new ArrayList<ReviewlistModel>();
    private String productId;
    private String type;
    private RelativeLayout errorScreen;
    /* Screen Items for Error*/
    private TextView errorTitle;
    private TextView errorDescription;
    private Button retryButton;
    private TextView footerText;
    /**
     * Holds the subscription of the most recent request; each loadReviews call overwrites it.
     */
    private io.reactivex.disposables.Disposable reviewRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_review);
        reviewList = findViewById(R.id.vertical_scroll_review_recyclerView);
        progressBar = findViewById(R.id.review_progressBar);
        errorScreen = findViewById(R.id.error_screen_view);
        /* Error Screen Items finding from xml*/
        errorScreen = findViewById(R.id.error_screen_view);
        errorTitle = findViewById(R.id.error_screen_title);
        errorDescription = findViewById(R.id.error_screen_description);
        retryButton = findViewById(R.id.error_screen_retry_btn);


        reviewList.setHasFixedSize(true);
        layoutManager = new PALinearLayoutManager(this);
        reviewList.setLayoutManager(layoutManager);
/*Making footerView for progress bar on load more*/
        footerView = getLayoutInflater().inflate(R.layout.home_page_footer, reviewList, false);

        // These footer views sit inside the inflated footer that is passed to the adapter, so the
        // list draws the load-more spinner and the end text below the reviews.
        footerProgress = footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        footerText = footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        noMoreDivider = footerView.findViewById(R.id.no_more_product_divider);
        noMoreDivider.setVisibility(View.GONE);


        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("Product_id")) {
                productId = intent.getStringExtra("Product_id");
                type = intent.getStringExtra("type");
                // Only the first page is requested here; without a connection the error screen
                // shows with the check-internet message and nothing is loaded.
                if (connectionChecker.isNetworkAvailable()){
                    if (!isEnd){
                        loadReviews(type);
                    }
                }else {
                    errorScreen.setVisibility(View.VISIBLE);
                    errorDescription.setText(getResources().getString(R.string.check_internet));
                }

            }

            // Retry hides the error screen, then either reloads the same type or shows the screen
            // again if the network is still missing. This listener is only set when the Intent is
            // not null.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorScreen.setVisibility(View.GONE);
                    if (connectionChecker.isNetworkAvailable()){
                        loadReviews(type);
                    }else {
                        errorScreen.setVisibility(View.VISIBLE);
                    }
                    view.startAnimation(fadeAnimation);
                }
            });

        }

        reviewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Requests the next page once the last visible position plus 3 reaches the number of loaded reviews. The
                // loading flag blocks a second request while one is pending, and isEnd stops
                // requests after the last page.
                if (layoutManager.findLastVisibleItemPosition()+3 >= reviews.size())  {
                    if (connectionChecker.isNetworkAvailable()) {
                        if (!loading) {
                            if (!isEnd){
                                loadReviews(type);
                            }
                        }
                    } else {
                        // This toast can repeat on each scroll callback while offline near the
                        // bottom.
                        showToast(getString(R.string.check_internet));
                    }

                }
            }
        });


    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        super.onServiceBound(name, service);
        // Sets the screen title to the reviews string once the base class reports its service
        // connection.
        setStyledTitle(Html.fromHtml(getString(R.string.reviews)));
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops callbacks from touching views after the activity is destroyed.
        if (reviewRequest != null)
            reviewRequest.dispose();
    }

    public void loadReviews(String type) {

        footerProgress.setVisibility(View.VISIBLE);
        // Setting loading before subscribing makes the scroll listener skip further requests until
        // showReviews or onError clears it.
        loading = true;
        /*Loads the current page of reviews for the product, 10 reviews per page*/
        ReviewListLoader reviewListLoader = new ReviewListLoader(productId, currentPage, 10, this,type);
        // subscribeOn runs the loader on the IO scheduler, and observeOn delivers each result to
        // the main thread so the callbacks can change views directly.
        reviewListLoader.loadReviews().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                reviewRequest = d;
            }

            @Override
            public void onNext(Object o) {
                showReviews((DataPassingModel) o);
            }

            @Override
            public void onError(Throwable e) {
                // Clearing loading lets a later scroll or the retry button try again, and the list
                // is hidden in favour of the error screen.
                loading = false;
                reviewList.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                errorScreen.setVisibility(View.VISIBLE);
                errorDescription.setText(getString(R.string.check_internet));
            }

            @Override
            public void onComplete() {

            }

            public void showReviews(DataPassingModel dataPassingModel) {

                loading = false;
                footerProgress.setVisibility(View.GONE);
                reviewList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                currentPage = dataPassingModel.getPagebumber();
                isEnd = dataPassingModel.getIs_end();
                // A response marked as the end adds none of its reviews; only the footer text
                // changes to the no-more-reviews message.
                if (!isEnd){
                    if (reviews != null && reviews.size() > 0) {
                        reviews.addAll(dataPassingModel.getReviewlistModels());
                    } else {
                        reviews = dataPassingModel.getReviewlistModels();
                    }

                    if (adapter == null) {
                        // The adapter is created on the first page that is not the end; later
                        // pages only refresh it.
                        adapter = new ReviewAdapter(footerView, getApplication(), reviews,1);
                        reviewList.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    footerText.setVisibility(View.VISIBLE);
                    footerText.setText(getString(R.string.no_more_review));
                }

            }
        });


    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the grid/list toggle and the search action, and only when both items are present
        // in the menu; returning true keeps the menu shown.
        if (menu != null) {
            if (menu.findItem(R.id.action_product_grid_list_view) != null && menu.findItem(R.id.action_search) != null) {
                menu.findItem(R.id.action_product_grid_list_view).setVisible(false);
                menu.findItem(R.id.action_search).setVisible(false);
            }
        }
        return true;
    }
}

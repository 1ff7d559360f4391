/*
 * Bundles one page of reviews with its counters. The int fields default to 0, the list to null and
 * is_end to false until their setters run.
 */
package privaza.android.baselib.model.integrations;

import java.util.ArrayList;

/**
 * One loaded page of product reviews: the totals, the next page number, the reviews and whether
 * the list has ended.
 */
public class DataPassingModel {

    private int totalreview;
    /**
     * Stored as an int, so any fractional average must be rounded or truncated before it is set.
     */
    private int avgreview;
    private int pagebumber;
    private ArrayList<ReviewlistModel> reviewlistModels;
    /**
     * With the false default, a fresh object reports more pages remaining until setIs_end(true) is
     * called.
     */
    private boolean is_end;

    public void setTotalreview(int totalreview) {
        this.totalreview = totalreview;
    }

    public void setAvgreview(int avgreview) {
        this.avgreview = avgreview;
    }

    public int getPagebumber() {
        return pagebumber;
    }

    public void setPagebumber(int pagebumber) {
        this.pagebumber = pagebumber;
    }

    public ArrayList<ReviewlistModel> getReviewlistModels() {
        return reviewlistModels;
    }

    public void setReviewlistModels(ArrayList<ReviewlistModel> reviewlistModels) {
        this.reviewlistModels = reviewlistModels;
    }

    public boolean getIs_end() {
        return is_end;
    }

    public void setIs_end(boolean is_end) {
        this.is_end = is_end;
    }
}

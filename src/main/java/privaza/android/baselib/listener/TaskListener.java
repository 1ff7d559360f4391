package privaza.android.baselib.listener;

/**
 * Told the outcome of a task that was given it in place of a reply Messenger.
 */
public interface TaskListener {

    void onSuccess(String result);

    void onFailure(String message);
}

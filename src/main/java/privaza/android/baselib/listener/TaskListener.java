/*
 * Two callbacks, one per outcome: onSuccess takes the result text and onFailure takes a message.
 */
package privaza.android.baselib.listener;

/**
 * Result of a customer task for a caller that takes it directly instead of a Messenger reply.
 */
public interface TaskListener {

    void onSuccess(String result);

    void onFailure(String message);
}

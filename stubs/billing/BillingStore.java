// Stand-in for the app store's billing service (no billing library is named by the code): it
// answers "not subscribed" until a test's own call to setPaid changes that, and tells its
// listener about each change. Nothing in the app calls setPaid. A purchase (SubscribeActivity)
// sells nothing: it ends with the state as it is.
package billing;

import android.app.Activity;

public final class BillingStore {

    public interface Listener {
        void onPaidChanged(boolean paid);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(boolean paid);
    }

    private static boolean paid;
    private static Listener listener;

    private BillingStore() {
    }

    public static synchronized boolean isPaid() {
        return paid;
    }

    public static void setPaid(boolean value) {
        Listener l;
        synchronized (BillingStore.class) {
            if (paid == value) return;
            paid = value;
            l = listener;
        }
        if (l != null) l.onPaidChanged(value);
    }

    public static synchronized void setListener(Listener l) {
        listener = l;
    }

    public static void purchase(Activity activity, String productId, PurchaseListener l) {
        l.onPurchaseFinished(isPaid());
    }
}

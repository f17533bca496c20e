package com.evrarel.jalnonor.billing;

import com.hwangjr.rxbus.RxBus;

import billing.BillingStore;
import network.myart.PaidSubChangedEvent;

/**
 * The app's view of the subscription. It asks the store whether the user is a paid subscriber
 * and, when that changes, posts "PAID_SUB_CHANGED" with a PaidSubChangedEvent on the RxBus, so
 * the lists and locks redraw.
 */
public class BillingManager {

    private static BillingManager instance;

    public static synchronized BillingManager get() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    private BillingManager() {
        BillingStore.setListener(this::onPaidChanged);
    }

    public boolean isPaidSubscriber() {
        return BillingStore.isPaid();
    }

    private void onPaidChanged(boolean paid) {
        RxBus.get().post("PAID_SUB_CHANGED", new PaidSubChangedEvent());
    }
}

/*
 * Binds to the Play Store's billing service, checks that in-app items are supported, and then runs
 * inventory queries, purchases and consumption against the bound service. Setup must succeed
 * before any operation, because startAsync refuses to start while isReady is false. Every
 * operation passes through startAsync, which records its name in asyncOperation, and ends through
 * endAsync. Queries and consumption run their remote calls on a new thread and hand the result
 * back through finishAsync, while a purchase stays open until handleActivityResult receives the
 * store's answer. dispose unbinds and drops any result still on its way.
 */
package com.dramerio.redrawkeyboard.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.dramerio.redrawkeyboard.common.CategorizedItem;
import com.dramerio.redrawkeyboard.common.ItemRegistry;
import com.dramerio.redrawkeyboard.common.KeyedItem;

import org.json.JSONException;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Buys and consumes in-app products through Google Play's in-app billing service (API version
 * 3). Every purchase must carry a signature that verifies against the app's public key. Listeners
 * are called on the main thread, and one asynchronous operation runs at a time.
 */
public class BillingHelper {
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Service response codes are not negative, so the helper's own failures use negative codes
     * that cannot clash with them.
     */
    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_REMOTE_EXCEPTION = -1001;
    private static final int RESULT_BAD_RESPONSE = -1002;
    private static final int RESULT_VERIFICATION_FAILED = -1003;
    private static final int RESULT_SEND_INTENT_FAILED = -1004;
    private static final int RESULT_USER_CANCELLED = -1005;

    /**
     * Application context, used to bind and unbind the service and to supply the package name in
     * every service call.
     */
    private final Context context;
    private final String publicKey;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IInAppBillingService service;
    private ServiceConnection connection;
    private boolean bound;
    private boolean setupDone;
    private boolean disposed;
    /**
     * Name of the running operation, or null when idle; it also goes into the BillingException
     * message when a second operation is refused.
     */
    private String asyncOperation;
    /**
     * Request code and listener of the purchase launched last. handleActivityResult claims a
     * result only when both match, and it clears the listener so that a result is claimed at most
     * once.
     */
    private int purchaseRequestCode;
    private OnPurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        // A helper is set up at most once and cannot be reused after dispose; a new one is needed
        // instead.
        if (connection != null || disposed) {
            throw new IllegalStateException("Billing helper is already set up");
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, so the listener is not
                // called on a discarded helper.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                BillingResult result;
                try {
                    int response = service == null ? RESPONSE_BILLING_UNAVAILABLE
                            : service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    // Only response 0 marks setup as done; any other code leaves isReady false and
                    // is passed to the listener unchanged.
                    setupDone = response == 0;
                    result = new BillingResult(response, setupDone ? "Setup successful" : "Billing unavailable");
                } catch (RemoteException e) {
                    result = new BillingResult(RESULT_REMOTE_EXCEPTION, "Remote exception during setup");
                }
                listener.onSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Losing the connection makes isReady false, so later operations fail in
                // startAsync until the service connects again.
                service = null;
                setupDone = false;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // The intent names the Play Store package explicitly, and the service is found by that
        // package together with the action.
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // When binding fails, the listener runs at once on the calling thread, before startSetup
        // returns, and onServiceConnected never follows.
        if (!bound) {
            listener.onSetupFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    public boolean isReady() {
        return setupDone && !disposed;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws BillingException {
        // Throws before any thread starts if the helper is not ready or another operation is
        // running.
        startAsync("query inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The registry is filled on the worker thread and handed to the listener only
                // after finishAsync has moved back to the main thread.
                final ItemRegistry registry = new ItemRegistry();
                BillingResult result;
                try {
                    result = queryPurchases(registry);
                } catch (RemoteException e) {
                    result = new BillingResult(RESULT_REMOTE_EXCEPTION, "Remote exception while querying inventory");
                } catch (JSONException e) {
                    result = new BillingResult(RESULT_BAD_RESPONSE, "Bad purchase data in inventory");
                }
                final BillingResult finalResult = result;
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, registry);
                    }
                });
            }
        }).start();
    }

    /**
     * Pages through owned purchases with the continuation token until the service returns none,
     * then fetches price details for all owned products in one call. A purchase whose signature
     * fails is left out but does not stop the scan; e.g. three purchases with one bad signature
     * leave two items and their details in the registry, with a result of -1003. An error code
     * from either call returns at once and keeps whatever was already added.
     */
    private BillingResult queryPurchases(ItemRegistry registry) throws RemoteException, JSONException {
        boolean verified = true;
        ArrayList<String> ownedSkus = new ArrayList<>();
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != 0) {
                return new BillingResult(response, "Error refreshing inventory");
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < data.size(); i++) {
                if (verify(data.get(i), signatures.get(i))) {
                    CategorizedItem item = new CategorizedItem(ITEM_TYPE_INAPP, data.get(i), signatures.get(i));
                    registry.addCategorizedItem(item);
                    ownedSkus.add(item.getSku());
                } else {
                    verified = false;
                }
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null);

        if (!ownedSkus.isEmpty()) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", ownedSkus);
            Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            if (details.getInt("RESPONSE_CODE") != 0) {
                return new BillingResult(details.getInt("RESPONSE_CODE"), "Error querying prices");
            }
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                registry.addKeyedItem(new KeyedItem(ITEM_TYPE_INAPP, json));
            }
        }
        return verified ? new BillingResult(0, "Inventory refresh successful")
                : new BillingResult(RESULT_VERIFICATION_FAILED, "Purchase signature verification failed");
    }

    /**
     * Unlike the other operations, the buy-intent request runs on the calling thread. On success
     * the operation stays open and the listener is kept until handleActivityResult. On failure the
     * operation ends and the listener is called at once with a null item.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener, String extraData) throws BillingException {
        startAsync("launch purchase flow");
        BillingResult failure;
        try {
            Bundle buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntent.getInt("RESPONSE_CODE");
            if (response == 0) {
                PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
                // Stored before the intent is sent, so the activity result finds the listener
                // whenever it arrives.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new BillingResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            purchaseListener = null;
            failure = new BillingResult(RESULT_SEND_INTENT_FAILED, "Failed to send intent");
        } catch (RemoteException e) {
            failure = new BillingResult(RESULT_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Reached only on failure, so the caller can start another operation from inside the
        // listener.
        endAsync();
        listener.onPurchaseFinished(failure, null);
    }

    /**
     * Returns true when the result belongs to the purchase flow this helper launched.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity must forward its onActivityResult here. Results with another request code,
        // or with no purchase pending, are left to the caller.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        // Listener and operation are cleared before the listener runs, so the listener may launch
        // another purchase.
        purchaseListener = null;
        endAsync();

        BillingResult result;
        CategorizedItem item = null;
        // With no data the code becomes -1002, and with data but no RESPONSE_CODE extra it is read
        // as 0. So RESULT_OK without data falls to the last branch and reports -1002.
        int response = data == null ? RESULT_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
        if (resultCode == Activity.RESULT_OK && response == 0) {
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // A purchase whose signature fails is reported without an item, even though the store
            // answered with success.
            if (!verify(json, signature)) {
                result = new BillingResult(RESULT_VERIFICATION_FAILED, "Purchase signature verification failed");
            } else {
                try {
                    item = new CategorizedItem(ITEM_TYPE_INAPP, json, signature);
                    result = new BillingResult(0, "Success");
                } catch (JSONException e) {
                    result = new BillingResult(RESULT_BAD_RESPONSE, "Bad purchase data");
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new BillingResult(RESULT_USER_CANCELLED, "Purchase cancelled");
        } else {
            result = new BillingResult(response, "Purchase failed");
        }
        listener.onPurchaseFinished(result, item);
        return true;
    }

    public void consumeAsync(final CategorizedItem item, final OnConsumeFinishedListener listener) throws BillingException {
        startAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                try {
                    // The purchase token read from the item identifies the purchase to consume;
                    // the message names the product id whether consumption succeeds or fails.
                    int response = service.consumePurchase(API_VERSION, context.getPackageName(), item.getToken());
                    result = new BillingResult(response, (response == 0 ? "Consumed " : "Error consuming ") + item.getSku());
                } catch (RemoteException e) {
                    result = new BillingResult(RESULT_REMOTE_EXCEPTION, "Remote exception while consuming " + item.getSku());
                }
                final BillingResult finalResult = result;
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(item, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Unbinds only if bindService succeeded. Afterwards every operation fails in startAsync,
     * startSetup throws, and results still queued in finishAsync are dropped.
     */
    public void dispose() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        disposed = true;
        setupDone = false;
        service = null;
        purchaseListener = null;
    }

    /**
     * Not being ready raises the unchecked IllegalStateException, while a busy helper throws the
     * checked BillingException that the public methods declare.
     */
    private void startAsync(String operation) throws BillingException {
        if (!isReady()) {
            throw new IllegalStateException("Billing helper is not set up");
        }
        if (asyncOperation != null) {
            throw new BillingException("Can't " + operation + " while " + asyncOperation + " is in progress");
        }
        asyncOperation = operation;
    }

    /** Back on the main thread: ends the operation and, unless disposed meanwhile, delivers its result. */
    private void finishAsync(final Runnable deliver) {
        // Runs on the main looper, so endAsync and the listener both run on the main thread,
        // whichever thread finished the work.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The operation ends before delivery, so the listener may start the next operation
                // at once.
                endAsync();
                if (!disposed) {
                    deliver.run();
                }
            }
        });
    }

    private void endAsync() {
        asyncOperation = null;
    }

    /**
     * Checks the purchase data's SHA1withRSA signature against the Base64 X.509 public key. Any
     * missing part or malformed key fails the check.
     */
    private boolean verify(String json, String signature) {
        try {
            // The key is decoded and parsed again on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(json.getBytes(Charset.forName("UTF-8")));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure, such as a null argument, bad Base64 or an unparsable key, counts as a
            // failed signature rather than an error.
            return false;
        }
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, ItemRegistry registry);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(CategorizedItem item, BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, CategorizedItem item);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }
}

/*
 * Wraps the Play Store in-app billing service for one app id: bind() connects to it, and the
 * connection callback stores the service stub and tells each listener it is ready. query, purchase
 * and consume call the service only while that stub is set, and otherwise do nothing or return an
 * empty list. purchase remembers the SKU and package name and launches the buy screen. The hosting
 * activity must then forward its activity result to gotPurchaseResult, which clears that state,
 * reports "success", "cancel" or "fail" to listeners and consumes successful purchases. Listeners
 * are shared by the connection callbacks and the purchase path.
 */
package com.tordenor.appreciate.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class BasicInApps implements InApps
    {
    private final Context mContext;
    private final String  mAppId;

    /**
     * Null until onServiceConnected runs and again after a disconnect; every billing call checks
     * it first.
     */
    private IInAppBillingService mService;

    /**
     * Iterated directly by the callbacks, so listeners must not add or remove themselves from
     * inside onConnected or onPurchase.
     */
    private final List<Listener> mListeners;

    @Override
    public void addListener(Listener listener)
        {
        mListeners.add(listener);
        }

    @Override
    public void removeListener(Listener listener)
        {
        mListeners.remove(listener);
        }

    /**
     * Fire this up!
     */

    public BasicInApps(Context context, String appId)
        {
        mListeners = new ArrayList<Listener>();

        mContext = context;
        mAppId = appId;

        // Built once here because bindService and unbindService must receive the same connection
        // object.
        mConnection = new ServiceConnection()
            {
            /**
             * Service connected.  Let observers know it's ready.
             */
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
                {
                mService = IInAppBillingService.Stub.asInterface(service);

                Appreciate.whine("Inapp Billing Service connected");

                for (Listener listener : mListeners)
                    {
                    listener.onConnected();
                    }
                }

            @Override
            public void onServiceDisconnected(ComponentName name)
                {
                mService = null;

                Appreciate.whine("Inapp Billing Service disconnected");
                }
            };
        }

    @Override
    public void bind()
        {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the intent explicit, which bindService needs on newer Android releases.
        serviceIntent.setPackage("com.android.vending");
        // The result arrives asynchronously through mConnection; until then query and purchase do
        // nothing.
        mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        }

    private final ServiceConnection mConnection;

    @Override
    public void unbind()
        {
        if (mConnection != null)
            mContext.unbindService(mConnection);
        }

    /**
     * Sends every SKU in one getSkuDetails call. It returns an empty list when the service is not
     * connected, when RESPONSE_CODE is nonzero or on a RemoteException. A JSONException stops the
     * loop, so items parsed before the bad entry are still returned.
     */
    @Override
    public List<Item> query(ArrayList<String> itemSkus)
        {
        List<Item> items = new ArrayList<Item>();

        if (mService != null)
            {
            Bundle skusQuery = new Bundle();
            skusQuery.putStringArrayList("ITEM_ID_LIST", itemSkus);

            try
                {
                Bundle skuDetails = mService.getSkuDetails(3, mAppId, "inapp", skusQuery);

                int response = skuDetails.getInt("RESPONSE_CODE");

                if (response == 0)
                    {
                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                    for (String thisResponse : responseList)
                        {
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString("productId");
                        String price = object.getString("price");
                        // Price times one million, kept as a string, e.g. 7.99 becomes "7990000".
                        String priceAmountMicros = object.getString("price_amount_micros");
                        String priceCurrencyCode = object.getString("price_currency_code");

                        items.add(new Item(sku, price, priceAmountMicros, priceCurrencyCode));
                        }
                    }
                }
            catch (RemoteException e)
                {
                e.printStackTrace();
                }
            catch (JSONException e)
                {
                e.printStackTrace();
                }
            }

        return (items);
        }

    /**
     * Passed to startIntentSenderForResult, and checked by gotPurchaseResult to recognise its own
     * result.
     */
    static final int BILLING_REQUEST_CODE = 1001;

    /**
     * Pending purchase between purchase and gotPurchaseResult; only one is tracked, so a second
     * purchase overwrites the first.
     */
    private String mPurchaseSKU = null;
    private String mPurchasePackageName = null;

    @Override
    public void purchase(Activity activity, String sku, String payload)
        {
        if (mService != null)
            {
            try
                {
                Bundle buyIntent = mService.getBuyIntent(3, mAppId, sku, "inapp", payload);

                int response = buyIntent.getInt("RESPONSE_CODE");

                if (response == 0)
                    {
                    // Recorded only once a buy intent exists, so a refused request leaves the
                    // earlier state untouched.
                    mPurchaseSKU = sku;
                    mPurchasePackageName = mAppId;

                    PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
                    // The result returns to the activity's onActivityResult under
                    // BILLING_REQUEST_CODE, and the activity must pass it to gotPurchaseResult.
                    // The three zeros are flagsMask, flagsValues and extraFlags.
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                                        BILLING_REQUEST_CODE,
                                                        new Intent(),
                                                        0,
                                                        0,
                                                        0);
                    }
                }
            catch (RemoteException e)
                {
                e.printStackTrace();
                }
            catch (IntentSender.SendIntentException e)
                {
                e.printStackTrace();
                }
            }
        }

    @Override
    public void gotPurchaseResult(int requestCode, int resultCode, Intent data)
        {
        // Cleared before the request-code check, so any call, even one for another request,
        // discards the pending purchase.
        String productId = mPurchaseSKU;
        mPurchaseSKU = null;

        String packageName = mPurchasePackageName;
        mPurchasePackageName = null;

        if (requestCode != BILLING_REQUEST_CODE)
            {
            Appreciate.whine(Log.WARN, "Unexpected request code in gotPurchaseResult");
            return;
            }

        int responseCode = data.getIntExtra("RESPONSE_CODE", -1);

        switch (responseCode)
            {
            case 0:
                {
                if (resultCode != Activity.RESULT_OK)
                    {
                    Appreciate.whine(Log.WARN, "Unexpected result code in gotPurchaseResult");
                    break;
                    }

                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

                // A success code without purchase data is reported as a cancel.
                if (purchaseData == null)
                    {
                    onPurchase("cancel", productId);
                    break;
                    }

                try
                    {
                    // The SKU from the purchase data is reported and consumed even when it differs
                    // from the remembered one; a mismatch is only logged.
                    String sku = new JSONObject(purchaseData).getString("productId");

                    if (!sku.equals(productId))
                        Appreciate.whine(Log.WARN, "SKU " + sku + " isn't the same as assumed purchase SKU " + productId);

                    onPurchase("success", sku);

                    // Uses the package name remembered at purchase time.
                    consume(packageName, sku);
                    }
                catch (JSONException e)
                    {
                    e.printStackTrace();
                    }

                break;
                }

            // Response 1 is a user cancellation.
            case 1:
                onPurchase("cancel", productId);
                break;

            // Any other code, including the -1 default for a missing extra, reports "fail".
            default:
                onPurchase("fail", productId);
                break;
            }
        }

    @Override
    public void consume(String packageName, String sku)
        {
        if (mService != null)
            {
            try
                {
                // Token built from package and SKU, e.g. "app.id" and "gold" give
                // "inapp:app.id:gold".
                int response = mService.consumePurchase(3, packageName, "inapp:" + packageName + ":" + sku);

                if (response != 0)
                    Appreciate.whine(Log.WARN, "Can't consume " + sku);
                }
            catch (RemoteException e)
                {
                e.printStackTrace();
                }
            }
        }

    private void onPurchase(String action, String sku)
        {
        for (Listener listener : mListeners)
            listener.onPurchase(action, sku);
        }
    }

/* eof */

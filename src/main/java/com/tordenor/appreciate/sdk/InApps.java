/*
 * Declares the in-app purchase contract used inside the SDK package. Listeners are added and
 * removed, a connection is bound and unbound, and items are queried by SKU, bought and consumed.
 * An activity result is passed back through gotPurchaseResult.
 */
package com.tordenor.appreciate.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

interface InApps
    {
    /**
     * Immutable item details, with every field a String, priceAmountMicros included.
     */
    class Item
        {
        public final String sku;
        public final String price;
        public final String priceAmountMicros;
        public final String priceCurrencyCode;

        Item(String sku, String price, String priceAmountMicros, String priceCurrencyCode)
            {
            this.sku = sku;
            this.price = price;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            }
        }

    interface Listener
        {
        /**
         * @param result "success", "cancel" or "fail"
         */
        void onPurchase(String result, String sku);

        void onConnected();
        }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void bind();

    void unbind();

    List<Item> query(ArrayList<String> itemSkus);

    void purchase(Activity activity, String sku, String payload);

    void gotPurchaseResult(int requestCode, int resultCode, Intent data);

    void consume(String packageName, String sku);
    }

/* eof */

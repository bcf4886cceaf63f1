/*
 * Implements InApps with no effect. Each method returns at once and no listener is stored, so
 * onPurchase and onConnected are never called through it.
 */
package com.tordenor.appreciate.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app items when the app names none: nothing to bind, query, buy or consume.
 */
class NullInApps implements InApps
    {
    @Override
    public void addListener(Listener listener)
        {
        }

    @Override
    public void removeListener(Listener listener)
        {
        }

    @Override
    public void bind()
        {
        }

    @Override
    public void unbind()
        {
        }

    @Override
    public List<Item> query(ArrayList<String> itemSkus)
        {
        // Returns a new empty list on each call, so a caller can loop over it or add to it without
        // a null check.
        return (new ArrayList<Item>());
        }

    @Override
    public void purchase(Activity activity, String sku, String payload)
        {
        }

    @Override
    public void gotPurchaseResult(int requestCode, int resultCode, Intent data)
        {
        }

    @Override
    public void consume(String packageName, String sku)
        {
        }
    }

/* eof */

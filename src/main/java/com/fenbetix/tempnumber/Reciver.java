/*
 * Any broadcast delivered here opens ContactRemver; the new-task flag is needed because a
 * receiver's context is not an activity.
 */
package com.fenbetix.tempnumber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Reciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    
    	Intent in= new Intent(context,ContactRemver.class);
    	in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(in);

    }
}

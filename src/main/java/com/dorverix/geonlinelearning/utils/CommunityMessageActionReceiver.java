/*
 * Broadcast receiver that forwards every received intent to a single listener set at runtime;
 * while no listener is set, broadcasts are ignored.
 */
package com.dorverix.geonlinelearning.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CommunityMessageActionReceiver extends BroadcastReceiver {

	private onReceiveListener _onReceiveListener = null;  
    @Override
    public void onReceive(Context context, Intent intent) {
        if (_onReceiveListener != null) {  
            _onReceiveListener.onReceive(context, intent);  
        }  
    }  
    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnReceiveListener(onReceiveListener tmponReceiveListener) {   
        _onReceiveListener = tmponReceiveListener;   
    }     
    public interface onReceiveListener{   
        public void onReceive(Context context, Intent intent);  
    } 
}

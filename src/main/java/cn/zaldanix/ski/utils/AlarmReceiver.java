/*
 * Android BroadcastReceiver subclass; onReceive is the method the system calls for each broadcast
 * delivered to it.
 */
package cn.zaldanix.ski.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
	}

}

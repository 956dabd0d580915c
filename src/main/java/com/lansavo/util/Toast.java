/*
 * Shows a short Android toast from either a literal string or a string resource id resolved
 * through the context.
 */
package com.lansavo.util;

import android.content.Context;

public class Toast {
	public static void makeText(Context context, String msg){
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
	}
	
	public static void makeText(Context context, int msgId){
		android.widget.Toast.makeText(context, context.getResources().getString(msgId), android.widget.Toast.LENGTH_SHORT).show();
	}
}

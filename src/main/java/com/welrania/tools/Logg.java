/*
 * Thin wrappers over android.util.Log that supply the fixed TAG when no tag is given.
 */
package com.welrania.tools;

import android.util.Log;

public class Logg {
	private Logg(){
		
	}
	private static final String TAG = "GuoAoLog";
	public static void e(String msg){
		e(TAG, msg);
	}
	
	public static void e(String tag,String msg){
		
		
		// Logs under TAG whatever tag is passed, unlike v and d.
		Log.e(TAG,msg);
	 
		
	}
	
	
	
	
	public static void v(String msg){
		v(TAG, msg);
	}
	
	public static void v(String tag,String msg){
		Log.v(tag,msg);
	}
	
	public static void d(String msg){
		d(TAG, msg);
	}
	
	public static void d(String tag,String msg){

		Log.d(tag,msg);

	}

	
	
}

/*
 * Lazily builds one shared HttpClientAsy whose user agent is made from the package name, app
 * version, channel meta-data and device build values.
 */
package com.talvorix.videochat.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.talvorix.videochat.util.Util;

public class SingletonHttpClient {
	private static volatile HttpClientAsy instance = null;
	
	private SingletonHttpClient(){};
	private synchronized static void syncInit(Context mContext){
		if(instance == null){
	          instance = new HttpClientAsy();
	          instance.setUserAgent("Android_"+mContext.getPackageName()+"/"+
	        		  Util.encodeURIComponent(Util.getVersion(mContext)) +" ("+
	        		  Util.getAppMetaData(mContext, "UMENG_CHANNEL")+"; "+
	        		  android.os.Build.MODEL+"; "+ 
	        		  android.os.Build.VERSION.SDK+"; "+
	        		  android.os.Build.VERSION.RELEASE+")");
	          // The timeout is 2 * 60 * 1000 = 120000 ms.
	          instance.setTimeout(2 * 60 * 1000);
	      }
	}

	public static AsyncHttpClient getInstance(Context mContext){
     // This fast check is unsynchronized, and syncInit checks again under the class lock so only
     // one instance is made; only the first caller's Context is used.
     if(instance == null){
         syncInit(mContext);
     }
     return instance;
	}
	

	
}

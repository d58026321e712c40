/*
 * Singleton wrapper over one private SharedPreferences file. It opens the file once and saves
 * strings, ints and booleans with a synchronous commit.
 */
package com.talvorix.videochat.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil{
	private static final String SP_NAME="mydata";
	/**
	 * Static, so every constructor call overwrites it for all instances.
	 */
	public static Context mContext;
	private static final int MODE = Context.MODE_PRIVATE;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private static SharedPreferencesUtil mInstance;

	/**
	 * Opening the file also creates the editor, which the save methods depend on.
	 */
	public SharedPreferencesUtil(Context context){
		mContext=context;
		sp=getSharedPreferences();
	}
	
	/**
	 * Only the first caller's context is used. Later arguments are ignored.
	 */
	public synchronized static SharedPreferencesUtil getInstace(Context mContext){
       if(mInstance==null){
    	   mInstance=new SharedPreferencesUtil(mContext);
       }
	   return mInstance;
	}
	
	public SharedPreferences getSharedPreferences() {
        if (sp == null) {
			sp = mContext.getApplicationContext().getSharedPreferences(SP_NAME, MODE);
			editor = sp.edit();
        }
        return sp;
    }
	
	/**
	 * commit writes synchronously and returns whether the write succeeded.
	 */
	public boolean save(String key,String value){
        editor.putString(key, value);
        return editor.commit();
    }
	
	public boolean save(String key,int value){
        editor.putInt(key, value);
        return editor.commit();
    }
	
	public boolean save(String key,boolean value){
        editor.putBoolean(key, value);
        return editor.commit();
    }
	
	/**
	 * A missing key and an empty stored string both come back as null.
	 */
	public String read(String key){
        String data=sp.getString(key, null);
        if(data==null){
            return null;
        }else{
            if(data.equals("")){
                return null;
            }
        }
        return data;
    }
    /**
     * A missing key reads as 0, which cannot be told apart from a stored 0.
     */
    public int readInt(String key){
        int data=sp.getInt(key, 0);
        if(data==0){
            return 0;
        }
        return data;
    }
}

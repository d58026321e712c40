/*
 * Signs request parameters and points requests at the manifest's server before handing them to the
 * async HTTP library. In the Context-taking get and post, params.toString() is split into
 * "key=value&" pieces, and pieces whose value is STREAM or FILE are dropped. A millisecond
 * timestamp is then added, the list is sorted and the key entry appended. Util.encrypt of the
 * joined text, upper-cased, is sent as sign, together with the same timestamp. toServer then swaps
 * the URL's scheme and host, and null params skip signing but not the rewrite.
 */
package com.talvorix.videochat.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.talvorix.videochat.activity.MainApplication;
import com.talvorix.videochat.util.Util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * @ClassName: HttpClientAsy
 * Http Client Asy
 */
public class HttpClientAsy extends AsyncHttpClient {
	
	@Override
	public RequestHandle get(Context context, String url,
			RequestParams params, ResponseHandlerInterface responseHandler) {
		if(params!=null){
			long time=System.currentTimeMillis();
			ArrayList<String> signParts = new ArrayList<String>();
			String paramsText=params.toString();
			// With several pairs, a piece is kept whole only if its second "=" field exists and is
			// not STREAM or FILE. Example: "a=1&f=FILE&b=" keeps only "a=1&".
			if(paramsText.contains("&")){
				String[] paramsArry=paramsText.split("&");
				for(int i=0; i<paramsArry.length; i++){
					if(paramsArry[i].contains("=")){
						String[] paramsArryTwo=paramsArry[i].split("=");
						if(paramsArryTwo.length>1&&(!paramsArryTwo[1].equals("STREAM"))&&(!paramsArryTwo[1].equals("FILE"))){
							signParts.add(paramsArry[i]+"&");
						}
					}
				}
				
			}else if(paramsText.contains("=")){
				String[] paramsArryThree=paramsText.split("=");
				// In get, a lone pair needs a non-empty value, so "a=" on its own is not signed.
				if(paramsArryThree.length>1){
					signParts.add(paramsText+"&");
				}
			}else{
				if(paramsText!=null&&!paramsText.equals("")){
					signParts.add(paramsText+"&");
				}
			}
			
			
			signParts.add("timestamp=" + time + "&");
			// Whole "k=v&" entries are sorted before key= is appended, so key= always ends the
			// text. Example: "b=2&", "a=1&" and "timestamp=5&" become "a=1&b=2&timestamp=5&"
			// followed by key=.
			Collections.sort(signParts);
			signParts.add("key=" + "YOUR_SIGN_KEY");
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < signParts.size(); j++) {
				if (signParts.size() > 0) {
					sb.append(signParts.get(j));
				}
			}
			// Both values come from time, so the sent timestamp matches the signed one, and sign
			// is added last so it never enters the signed text.
			params.add("timestamp",time+"");
			params.add("sign", Util.encrypt(sb.toString()).toUpperCase());
		}
		// Rewriting after signing keeps the host out of the signature.
		return super.get(context, toServer(context, url), params, responseHandler);
	}

	@Override
	public RequestHandle post(Context context, String url,
			RequestParams params, ResponseHandlerInterface responseHandler) {
				if(params!=null){
					long time=System.currentTimeMillis();
					ArrayList<String> signParts = new ArrayList<String>();
					String paramsText=params.toString();
					if(paramsText.contains("&")){
						String[] paramsArry=paramsText.split("&");
						for(int i=0; i<paramsArry.length; i++){
							if(paramsArry[i].contains("=")){
								String[] paramsArryTwo=paramsArry[i].split("=");
								if(paramsArryTwo.length>1&&(!paramsArryTwo[1].equals("STREAM"))&&(!paramsArryTwo[1].equals("FILE"))){
									signParts.add(paramsArry[i]+"&");
								}
							}
						}
						
					}else if(paramsText.contains("=")){
						String[] paramsArryThree=paramsText.split("=");
						// The test >= 1 holds for any text containing "=", so post signs a lone
						// "a=" that get skips.
						if(paramsArryThree.length>=1){
							signParts.add(paramsText+"&");
						}
					}else{
						if(paramsText!=null&&!paramsText.equals("")){
							signParts.add(paramsText+"&");
						}
					}
					
					
					
					signParts.add("timestamp=" + time + "&");
					Collections.sort(signParts);
					signParts.add("key=" + "YOUR_SIGN_KEY");
					StringBuilder sb = new StringBuilder();
					for (int j = 0; j < signParts.size(); j++) {
						if (signParts.size() > 0) {
							sb.append(signParts.get(j));
						}
					}
					
					params.add("timestamp",time+"");
					params.add("sign", Util.encrypt(sb.toString()).toUpperCase());
				}
		return super.post(context, toServer(context, url), params, responseHandler);
	}

	

	@Override
	public RequestHandle post(String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		return super.post(url, params, responseHandler);
	}

	/**
	 * Points the URL at the server named by the manifest's SERVER_URL, keeping its path.
	 */
	private static String toServer(Context context, String url) {
		String server = Util.getAppMetaData(context != null ? context : MainApplication.getInstance(), "SERVER_URL");
		return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}

	public HttpClientAsy() {
		super();
		
	}

	
	
	
	
	
}

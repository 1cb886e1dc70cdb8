/*
 * Wraps one shared OkHttp client, given a 30-second connect timeout once when the class loads, and
 * runs requests three ways: blocking, with a caller's callback, or queued with its outcome
 * dropped; fetchString adds a GET that returns the body text.
 */
package app.net;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpHelper {
	
	/**
	 * Every method here builds its Call from this single client, so all requests share its
	 * connection settings and the timeout set below.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	
	static{		
		//设置连接超时
		client.setConnectTimeout(30L, TimeUnit.SECONDS);	
	}

	public static Response execute(Request request) throws IOException{
		Call call = client.newCall(request);
		Response response = call.execute();
		return response;
	}
	
	public static void enqueue(Request request, Callback responseCallback) {
		Call call = client.newCall(request);
		call.enqueue(responseCallback);
	}
	
	public static void enqueueIgnoringResult(Request request){
		Call call = client.newCall(request);
		call.enqueue(new Callback(){
		    @Override public void onFailure(Request request, IOException e){
		      
		    }
		    
		    @Override public void onResponse(Response response) throws IOException {
		    	
		    }
		});
	}
	
	/**
	 * Runs a GET for url on the calling thread through execute and returns the whole body as a
	 * string; any status outside 200–299 becomes an IOException whose message carries the
	 * response's description.
	 */
	public static String fetchString(String url) throws IOException{
		Request request = new Request.Builder()
	      .url(url)
	      .build();
		
		Response response = execute(request);
		if (response.isSuccessful()) {
			return response.body().string();  
		} else {
			throw new IOException("Unexpected code " + response);
		}
	}
}

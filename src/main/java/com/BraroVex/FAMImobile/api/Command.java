/*
 * Builds one HTTP GET per call to a fixed command URL and returns the response body as text. The
 * GET carries the API action, version and content type, plus an optional language and, for cloud
 * calls, three credential headers. Each constructor settles the URL, action and timeout once,
 * falling back to DEFAULT_COMMAND_URL and DEFAULT_TIME_OUT for null, empty or non-positive input;
 * execute() only reads those fields, so one instance can be executed repeatedly. The result is a
 * two-slot array: slot 0 holds the state string and slot 1 holds the body, or a small JSON object
 * with a ResultCode when the request throws. checkNetworkConnected dereferences the Context given
 * to the constructor.
 */
package com.BraroVex.FAMImobile.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 *	Sends an API request as an HTTP GET and returns the response text.
 *
 */
public class Command {
	/**
	 * Request header names
	 */
	public static final String ACCESS_KEY_ID = "AccessKeyId";
	public static final String SECRET_ACCESS_KEY_ = "SecretAccessKey";
	public static final String SESSION_TOKEN = "SessionToken";
	public static final String ACTION = "Action";
	public static final String API_VERSION = "APIVersion";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String LANGUAGE = "Language";
	/**
	 * Log tag shared by every Log call in execute().
	 */
	private String TAG = "BneQAPI";

	/** API Version, 1.0 for API v1.0*/
	private String ApiVersion = "1.0";

	/** API Name*/
	private String Action = "";

	/** API Client request format, default is application/json */
	private String ContentType = "application/json";
	
	/** Command URL.*/
	public static String DEFAULT_COMMAND_URL = "https://vod.example/tvservice_api/api/response.php";

	/** Result state returned in the first slot of execute() */
	public static final String STATE_RESULT_OK = "0x0001";
	public static final String STATE_RESULT_FAIL = "0x0400";
	
	/** Default connection and socket time out in milliseconds, 60 seconds*/
	public static final int DEFAULT_TIME_OUT = 60*1000;
	
	/** Command URL.*/
	private String commandURL = DEFAULT_COMMAND_URL;

	/** Connection and socket time out in milliseconds*/
	private int timeout = DEFAULT_TIME_OUT;
	
	/**
	 * Stays null when a constructor is given null; only checkNetworkConnected reads it.
	 */
	private Context context;
	/**
	 * Construct the Command class
	 * @param context Application context
	 */
	
	public Command(Context context, String webConnectionsCommandURL, int WebConnectionsTimeOut) {
		// This constructor never sets Action, so requests from it send an empty Action header.
		if(context != null) {
			this.context =	context;
		}
		// A null or empty URL falls back to the default, so passing "" gives DEFAULT_COMMAND_URL.
		if(webConnectionsCommandURL!=null&&webConnectionsCommandURL.equals("")==false){
			commandURL = webConnectionsCommandURL;
		}else {
			commandURL = DEFAULT_COMMAND_URL;
		}
		// A zero or negative value selects the default, so 30000 is kept but 0 becomes 60000.
		if(WebConnectionsTimeOut>0){
			timeout = WebConnectionsTimeOut;
		}else{
			timeout = DEFAULT_TIME_OUT;
		}
	}

	/**
	 * Uses the default time out of 60 seconds.
	 * @param context Application context
	 * @param webConnectionsCommandURL Command URL
	 */
	public Command(Context context, String webConnectionsCommandURL, String api) {
		if(context != null) {
			this.context =	context;
		}
		if(webConnectionsCommandURL!=null&&webConnectionsCommandURL.equals("")==false){
			commandURL = webConnectionsCommandURL;
		}else {
			commandURL = DEFAULT_COMMAND_URL;
		}
		// A null or empty api keeps Action as "", and this constructor leaves timeout at
		// DEFAULT_TIME_OUT.
		if(api!=null&&api.equals("")==false){
			Action = api;
		}
	}

	/**
	 * @param context Application context
	 * @param webConnectionsCommandURL Command URL
	 * @param api Set which an API want to execute
	 * @param webConnectionsTimeOut Set connection and socket time out in milliseconds
	 */
	public Command(Context context, String webConnectionsCommandURL, String api, int webConnectionsTimeOut) {
		if(context != null) {
			this.context =	context;
		}
		
		if(webConnectionsCommandURL!=null&&webConnectionsCommandURL.equals("")==false){
			commandURL = webConnectionsCommandURL;
		}else {
			commandURL = DEFAULT_COMMAND_URL;
		}
		
		if(api!=null&&api.equals("")==false){
			Action = api;
		}
		
		// Same fallback as the first constructor: a value of 0 or below means 60000 ms.
		if(webConnectionsTimeOut>0){
			timeout = webConnectionsTimeOut;
		}else{
			timeout = DEFAULT_TIME_OUT;
		}
	}


	/**
	 * Override me 模版
	 */
	public String getCommandURL() {
		return null;
	}

	/**
	 * Sends no Language header and no credential headers.
	 */
	public String[] execute() {
		return execute("", "", "", "", false);
	}
	
	/**
	 * The credentials are passed as "", so if isCloud is true the three credential headers go out
	 * with empty values.
	 */
	public String[] execute(String Language, boolean isCloud) {
		return execute("", "", "", Language, isCloud);
	}
	
	/**
	 * Returns a two-slot array on a 200 reply or on a caught exception, and returns null on any
	 * other status; it never throws these exceptions to the caller.
	 */
	public String[] execute(String accessKeyId, String secretAccessKey, String sessionToken, String Language, boolean isCloud) {
		String[] resulString = null;
		HttpClient httpclient = null;
		try {
			Log.d(TAG,"Start Loading");

	        HttpGet httpGet = new HttpGet(commandURL);
	        httpGet.setHeader(API_VERSION, ApiVersion);
	        httpGet.setHeader(ACTION, Action);
	        httpGet.setHeader(CONTENT_TYPE, ContentType);
	        // When isCloud is false, the three credential arguments are ignored entirely.
	        if(isCloud) {
		        httpGet.setHeader(ACCESS_KEY_ID,accessKeyId);
		        httpGet.setHeader(SECRET_ACCESS_KEY_, secretAccessKey);
		        httpGet.setHeader(SESSION_TOKEN,sessionToken);
	        }
	        // A null or empty Language omits the header instead of sending an empty one.
	        if(Language!=null&&Language.equals("")==false)
	        	httpGet.setHeader(LANGUAGE,Language);
	    
	        // The same timeout bounds both connecting and each wait for data, so the total call
	        // can take longer than timeout.
	        HttpParams httpParameters = new BasicHttpParams();
	        // Set the timeout in milliseconds until a connection is established.
	        int timeoutConnection = timeout;
	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	        // Set the default socket timeout (SO_TIMEOUT) 
	        // in milliseconds which is the timeout for waiting for data.
	        int timeoutSocket = timeout;
	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	        // A new client is made per call, and the finally block shuts down its connection
	        // manager whether or not the request succeeded.
	        httpclient = new DefaultHttpClient(httpParameters);
	        HttpResponse response = httpclient.execute(httpGet);
	        
	        StatusLine statusLine = response.getStatusLine();
		    int statusCode = statusLine.getStatusCode();
		    // Any other status, for example 404, leaves resulString null, and null is returned.
		    if (statusCode == HttpStatus.SC_OK) {
		        HttpEntity responseEntity = response.getEntity();
		        InputStream inputStream = responseEntity.getContent();
		        // Lines are joined with no separator, so a body of "a\nb" becomes "ab".
		        BufferedReader reader = new BufferedReader(
		                new InputStreamReader(inputStream), 8);
		         StringBuilder sb = new StringBuilder();

		         String line = null;
		         try {
		         while ((line = reader.readLine()) != null)
		          sb.append(line);
		         } finally {
		         reader.close();
		         }

		         inputStream.close();
		         String resultString = sb.toString();
		         reader.close();
		         Log.d(TAG,resultString);
		         resulString = new String[2];
		         resulString[0] = STATE_RESULT_OK;
		         resulString[1] = resultString;
		         
		    }
	    }
        catch(ClientProtocolException e) {
        	// Protocol and general I/O failures both yield the body {"ResultCode":10001}.
        	Log.e(TAG,"ClientProtocolException !!!!!");
            e.printStackTrace();
            resulString = new String[2];
			resulString[0] = STATE_RESULT_OK;
			resulString[1] = "{\"ResultCode\":"+10001+"}";
        }catch(SocketTimeoutException e) {
        	// This catch must come before IOException, because SocketTimeoutException is a
        	// subclass and Java rejects an unreachable catch. A timeout yields ResultCode 10000.
        	Log.e(TAG,"SocketTimeoutException time out !!!!!");
            e.printStackTrace();
            resulString = new String[2];
			resulString[0] = STATE_RESULT_OK;
			resulString[1] = "{\"ResultCode\":"+10000+"}";
        }catch(IOException e) {
        	Log.e(TAG,"IOException !!!!!");
            e.printStackTrace();
            resulString = new String[2];
			resulString[0] = STATE_RESULT_OK;
			resulString[1] = "{\"ResultCode\":"+10001+"}";
        }finally {
        	// The null check covers an exception thrown before the client was created.
        	if(httpclient != null)
        		httpclient.getConnectionManager().shutdown();
        }
        return resulString;
	}
	
	/**
	 * Returns true only when there is an active network and it reports itself connected; no
	 * network at all gives false.
	 */
	public boolean checkNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();

		if (networkinfo == null || !networkinfo.isConnected()) return false;
		else return networkinfo.isConnected();
	}
	
	/** Get Command URL.*/
	public String getCommand() {
		// Returns the resolved URL, so a constructor given "" reports DEFAULT_COMMAND_URL.
		return commandURL;
	}
}

/*
 * Opens an in-app web browser on a search results page and watches for files whose names end in
 * .gpx, .gp5, .gp4 or .gp3. A match is caught either while a page loads a resource, in
 * onLoadResource, or when the web view reports a download, in onDownloadStart. Both store the
 * name, URL and size in fields and show a download prompt. Accepting runs downloadFile off the UI
 * thread, which reads the body itself for resource matches or hands off to DownloadFilesTask for
 * download matches. The bytes are saved through FileListDataSource.addData, then a second prompt
 * can open the saved file in GuitarProActivity; one dialog listener serves both prompts, told
 * apart by onDownloadClicked.
 */
package com.prilevio.guitarpro.listactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.prilevio.guitarpro.GuitarProActivity;
import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.database.FileListDataSource;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class EmbeddedWebBrowserActivity extends Activity implements DownloadListener, DialogInterface.OnClickListener
{
	WebView webView = null;
	String friendlyName;
	String filename;
	/**
	 * URL of the file awaiting download; pendingContentLength beside it is -1 when the match came
	 * from onLoadResource.
	 */
	String pendingUrlString;
	long pendingContentLength;
	/**
	 * True from the download prompt until the open prompt is shown, so onClick knows what the yes
	 * button means.
	 */
	boolean onDownloadClicked = false;
	/**
	 * Set when the current match came from onLoadResource; it selects the direct download path and
	 * makes onDownloadStart ignore events.
	 */
	boolean usingOnLoadResource=false;
    
	
	private class EmbeddedWebViewClient extends WebViewClient {

		@Override
		public boolean  shouldOverrideUrlLoading (WebView view, String url) { 
			// Every link is loaded in this same web view rather than handed to another app.
			view.loadUrl(url); 
		    return true;	/* we consume all url switch */
		 }
		
		@Override
		public void onLoadResource(WebView view, String urlString) {
			usingOnLoadResource=false;
			// Drops the query string before checking the extension: for .../song.gp5?id=1 the path
			// ends in .gp5 and friendlyName becomes song.gp5.
			String[] tokens=urlString.split("\\?");
			if (tokens!=null && tokens[0]!=null)
			{
				String noParamsString=tokens[0];
				if (noParamsString.endsWith(".gpx") || noParamsString.endsWith(".gp5") || noParamsString.endsWith(".gp4") || noParamsString.endsWith(".gp3"))
				{
					
					String[] filenameTokens=noParamsString.split("/");
					friendlyName=filenameTokens[filenameTokens.length-1];
					pendingUrlString=urlString;
					// The size is unknown on this path, so it is marked -1; downLoadDirectFile
					// reads the server's Content-Length instead.
					pendingContentLength=-1;
					usingOnLoadResource=true;
					askDownLoadFile();
				}
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
		}
		
		@Override
		public void onFormResubmission (WebView view, Message dontResend, Message resend) {
	      Log.d("DEBUG", "submit !!!!!!");
	      super.onFormResubmission (view, dontResend, resend);
	    }
	}
	

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.embedded_webview);

        webView  = (WebView) findViewById(R.id.embedded_webview);
        webView.setWebViewClient(new EmbeddedWebViewClient());
        // The client is set before the first load, so this page already goes through
        // shouldOverrideUrlLoading and onLoadResource.
        webView.loadUrl("http://www.google.com/search?q=Guitar+Pro+tabs&ie=UTF-8&oe=UTF-8");
        // Downloads the web view cannot display are reported to onDownloadStart.
        webView.setDownloadListener(this);
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(true);
        webSettings.setSupportZoom(true);
       
        TextView btn_back = (TextView) findViewById(R.id.embedded_btn_back);
        btn_back.setText("< "+getString(android.R.string.cancel));
       
    }	
    
    @Override
    public void onResume() { super.onResume(); }
    
    @Override
    public void onPause() { super.onPause(); }

    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  {  
        // Back first steps through the web view's history; only with no page to return to does the
        // default handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {         
        	webView.goBack(); 
            return true;  
        }  
        return super.onKeyDown(keyCode, event);  
    } 

	public void onClick(View v) 
	{
		finish();
	}
	
	   
	/**
	 * Runs on a background thread from onClick. It connects with a 20 s connect and 10 s read
	 * timeout, then either reads the body here for onLoadResource matches or starts
	 * DownloadFilesTask for download-listener matches.
	 */
	protected void downloadFile()
	{
		try {
			URL url = new URL(pendingUrlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        	
			urlConnection.setConnectTimeout( 20000 );      // milliseconds
			urlConnection.setReadTimeout( 10000 );      // milliseconds
			urlConnection.setDoInput( true ); 

	        urlConnection.connect();
	        
			// The AsyncTask is started from the UI thread through runOnUiThread, since this method
			// itself runs off it.
			if (!usingOnLoadResource)
				runOnUiThread(this::downLoadFileInAsynchroneTask);
			else
				downLoadDirectFile(urlConnection);

		} catch (IOException e) {

			// A failed connection is only logged; no dialog is shown on this path.
			Log.e("DEBUG", e.getMessage());
		}
	}
	
	 
	protected void downLoadDirectFile(HttpURLConnection urlConnection) throws IOException
	{
        // getContentLength gives -1 when the server omits the length; zero or less returns early
        // with no dialog.
        int urlContentLength = urlConnection.getContentLength();
        // download the file
        InputStream input = new BufferedInputStream(urlConnection.getInputStream());
        if (urlContentLength <= 0) 
        	return; 

        byte[] urlContent = new byte[urlContentLength];
        int j=0;  // progress
        // read may return fewer bytes than asked, so j tracks the filled offset: for 5000 bytes,
        // reads of 4096 and 904 fill the buffer and end the loop, while -1 ends it early.
        while (j < urlContentLength) {
        	int read = input.read(urlContent,j,urlContentLength-j);
        	if (read < 0)
        		break;
        	j+=read;
        }
        
        // Only a full buffer is saved; addData returns the stored file name that openFile passes
        // on. Dialogs are posted to the UI thread because this runs in the background.
        if (j == urlContentLength) {
        	filename = FileListDataSource.addData(urlContent, null, this.getApplicationContext());
        	runOnUiThread(this::askOpenFile);
        } else {
        	runOnUiThread(this::openDownloadFailDialog);
        	Log.e("DEBUG","error lengths are different between urlContent "+urlContentLength+" and input wrote "+j);
        }

        input.close();
        urlConnection.disconnect();
	}
	
	protected void downLoadFileInAsynchroneTask()
	{
        new DownloadFilesTask().execute(pendingUrlString);
	}
	
	
	/**
	 * Fetches pendingUrlString with HttpClient in doInBackground and buffers the whole body in
	 * memory; onPostExecute, on the UI thread, copies it into a byte array, saves it and shows the
	 * next dialog.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, Long> {
		private InputStream _input;
		private HttpClient httpclient;
		/**
		 * Set only once the entity has been read fully into _input; while false, onPostExecute
		 * shows the failure dialog.
		 */
		private boolean responseLoaded = false; 
		
		@Override
        protected void onPostExecute(Long result) {
			if (responseLoaded)
			{
				try {
					
					Log.d("DEBUG", "TASK on post execute");
					
					// Uses the size the web view reported when positive, else the buffered byte
					// count, which for a ByteArrayInputStream is the whole body. Example: a
					// reported 3000 bytes with a 2500 byte body stops at j = 2500 and shows the
					// failure dialog.
					int downloadSize = (int)((pendingContentLength>0)?pendingContentLength:_input.available());
			        byte[] urlContent = new byte[downloadSize];
			        int j=0;  // progress
			        while (j < downloadSize) {
			        	int read = _input.read(urlContent,j,downloadSize-j);
			        	if (read < 0)
			        		break;
			        	j+=read;
			        }
			        
			        // The connection manager is shut down once the bytes are copied, before
			        // saving.
			        httpclient.getConnectionManager().shutdown();
			        if (j == downloadSize) {
			        	filename = FileListDataSource.addData(urlContent, null, getApplicationContext());
			        	askOpenFile();
			        } else { 
			        	openDownloadFailDialog();
			        	Log.e("DEBUG","error lengths are different between urlContent "+downloadSize+" and input wrote "+j);
			        }
					
				} catch (IOException e) {			
					openDownloadFailDialog();
					Log.e("DEBUG", " "+e.getMessage());
			
				}
			}
			else
				openDownloadFailDialog();
			super.onPostExecute(result);
		}
		
	    protected Long doInBackground(String... urls) 
	    {
	    	
	        Log.d("DEBUG", "TASK doInBackground");
	    	
	    	// Create a new HttpClient
			httpclient = new DefaultHttpClient();
			HttpParams params = httpclient.getParams();
			// HTTP/1.1 with Expect: 100-continue and UTF-8 as the content charset.
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, true);
			params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");

			HttpGet request = new HttpGet(pendingUrlString);
			
			// A fresh cookie store per request, holding only cookies set during this request.
			CookieStore cookieStore = new BasicCookieStore();
			HttpContext httpContext = new BasicHttpContext();
			httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

			HttpResponse response = null;
	        Log.d("DEBUG", "executing request " + request.getRequestLine());
			
	        try {
				// Protocol and I/O errors leave response null, so responseLoaded stays false.
				response = httpclient.execute(request,httpContext);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	       
	        if (response != null)
	        {
       		 	// Logs each response header and then the status line for debugging.
       		 	for (Header h : response.getAllHeaders())
       		 	{
       		 		HeaderIterator i = response.headerIterator(h.getName()) ;
       		 		while (i.hasNext()) {
           		 		String headString = i.next().toString();
           		 		Log.d("DEBUG", headString);

       		 		}
       		 	}
       		 	Log.d("DEBUG", response.getStatusLine().toString());
				
				HttpEntity entity = response.getEntity();
      	       
				try {
					Log.d("DEBUG", "TASK getcontent");
	       	       // EntityUtils.toByteArray reads the whole entity here in the background, so
	       	       // onPostExecute never touches the network.
	       	       _input = new ByteArrayInputStream(EntityUtils.toByteArray(entity));
	       	       responseLoaded = true;
				} catch (ParseException e) {
					Log.e("DEBUG", e.getMessage());
				} catch (IOException e) {
					Log.e("DEBUG", e.getMessage());
				} catch (IllegalStateException e) {
					Log.e("DEBUG", e.getMessage());
				}
	        }

			// onPostExecute decides by responseLoaded, not by this value.
			return 0L;
	    }
	}
	
	
	protected void openFile()
	{
		//send intent to file opener with saved filename
		 Intent activityIntent = new Intent(this, GuitarProActivity.class);
		 // GuitarProActivity receives the name returned by addData under the fileOpenedFromURI
		 // extra.
		 activityIntent.putExtra("fileOpenedFromURI", filename);
		 this.startActivity(activityIntent);
	}
	
	
	/**
	 * Compares a stream's first bytes with the identifier string, starting at byte 1 so byte 0 is
	 * skipped. The stream must support mark; it is reset only when every character matches, so a
	 * false result leaves up to 100 bytes consumed.
	 */
	protected boolean isValidFile(InputStream in) throws IOException {
		final String ThisIdentifierString="FICHIER GUITAR PRO v";
		
		byte[] buffer = new byte[100];
		in.mark(101);
		in.read(buffer);
		   
		for (int i=0; i<ThisIdentifierString.length(); i++)
			if (buffer[1+i]!=ThisIdentifierString.charAt(i))
				return false;
		    
		in.reset();
		    
		return true;
	}

	@Override
	public void onDownloadStart(String urlString, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		
		//literal link from a download manager click
		if (usingOnLoadResource)
			return;
		
		// Events without a Content-Disposition header are ignored, as are all events while an
		// onLoadResource match is in progress.
		if (contentDisposition==null)
			return;
		
		// URLUtil.guessFileName derives the name from the URL, disposition and MIME type; only the
		// listed extensions reach the prompt, and the reported length is kept for
		// DownloadFilesTask.
		String guessedFileName = URLUtil.guessFileName(urlString, contentDisposition, mimetype);
		
		if ( guessedFileName.endsWith(".gpx")||guessedFileName.endsWith(".gp5")||guessedFileName.endsWith(".gp4")||guessedFileName.endsWith(".gp3"))  
		{
			friendlyName = guessedFileName;
			pendingUrlString = urlString;
			pendingContentLength = contentLength;
			askDownLoadFile();
		}
	}
	
	private void askDownLoadFile()
	{
		// Marks the next yes as meaning download.
		onDownloadClicked=true;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must press one of the two buttons, both handled by onClick.
        builder.setMessage(String.format(getString(R.string.DownloadFile),friendlyName))
       		   .setCancelable(false)
       		   .setPositiveButton(android.R.string.yes, this)
               .setNegativeButton(android.R.string.cancel, this);
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	private void askOpenFile()
	{
		// From here yes means open the saved file.
		onDownloadClicked=false;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.OpenFile)
       		   .setCancelable(false)
       		   .setPositiveButton(android.R.string.yes, this)
               .setNegativeButton(android.R.string.cancel, this);
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	private void openDownloadFailDialog()
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A null listener means OK only closes the dialog.
        builder.setMessage(R.string.UnableToDownloadFile)
       		   .setCancelable(false)
       		   .setPositiveButton(android.R.string.ok, null);
        AlertDialog alert = builder.create();
        alert.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Yes on the download prompt runs downloadFile on AsyncTask's shared background executor,
		// since it does network I/O; yes on the open prompt starts GuitarProActivity.
		if( which == DialogInterface.BUTTON_POSITIVE )
		{    
			if (onDownloadClicked)
				AsyncTask.execute(this::downloadFile);
			else
				openFile();
        
        }else
        {
    		// Cancel on either prompt only closes it; the pending fields keep their values.
    		dialog.cancel();

        }
		
	}
}

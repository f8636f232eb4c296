/*
 * Builds one slide of the about screen: it inflates the layout, downloads a JSON text in the
 * background and shows it, and wires up navigation and link buttons. The download starts in the
 * constructor, so each instance fetches once, and the loading view covers the slide until the
 * result is parsed or the parse fails. The previous and next arrows call back into the owning
 * HAAboutActivity, and hidePrev and hideNext let a caller remove an arrow. Three images each open
 * a fixed web address through an ACTION_VIEW intent.
 */
package dk.welmera.Controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.welmera.Activity.HAAboutActivity;
import dk.welmera.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HAAboutSlide1 { 
	public ImageView prev, next;      
	RelativeLayout loadView; 
	
	private HAAboutActivity activity;
	private View v;
	
    public HAAboutSlide1(final HAAboutActivity activity) {
    	this.activity = activity;
    	LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(R.layout.about_slide1, null); 
        
        loadView = (RelativeLayout)v.findViewById(R.id.activityLayout); 
        final TextView tw = (TextView)v.findViewById(R.id.aboutText);
		    
		// A local class, so it can reach the final TextView tw and the loadView field.
		// doInBackground runs off the main thread and onPostExecute runs on it, which is where the
		// views are touched.
		class DownloadWebPageTask extends AsyncTask<String, Void, String> { 
			  @Override 
			  protected String doInBackground(String... urls) { 
			    // Bodies of all URLs are concatenated. If a request throws, whatever was read so
			    // far is kept, possibly nothing. The parse then fails and the loading view is
			    // hidden over an empty text.
			    String response = ""; 
			    for (String url : urls) { 
			      DefaultHttpClient client = new DefaultHttpClient(); 
			      HttpGet httpGet = new HttpGet(url); 
			      InputStream in = null;
			      BufferedReader reader = null;
			      
			      try { 
			    	    HttpResponse execute = client.execute(httpGet);
			    	    in = execute.getEntity().getContent();
			    	    reader = new BufferedReader(new InputStreamReader(in));
				    	String line = null;
					    // readLine strips line breaks, so the body is joined without separators;
					    // any line breaks the text needs must come from escapes inside the JSON
					    // string.
					    while((line = reader.readLine()) != null){
					    	response += line;
					    }
			      } catch (Exception e) { 
					  e.printStackTrace(); 
				  } finally {
		              if (reader != null){
		            	  try{
		            		  reader.close();
		            	  } catch (IOException e){
		            		  e.printStackTrace();
		            	  }
		              }
			      }
			    } 
			  return response; 
			} 

			@Override
			protected void onPostExecute(String result) { 
	            try { 
					JSONObject jsonObj = new JSONObject(result); 
		            // The regex matches a backslash followed by n, so a literal two-character \n
		            // left after JSON decoding becomes a real newline. Example: a decoded value
		            // a\nb of four characters becomes the two lines a and b.
		            String aboutText = jsonObj.getString("text").replaceAll("\\\\n", "\n"); 
		            tw.setText(aboutText); 
		            loadView.setVisibility(View.GONE);
		            
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure still removes the loading view, leaving the text view as the
					// layout set it.
					loadView.setVisibility(View.GONE);
				}
			} 
		} 
		DownloadWebPageTask task = new DownloadWebPageTask(); 
		// A single fixed address is passed, so the response is that one body.
		task.execute(new String[] { "http://service.exampleapp.example/text/43" }); 
		    
		    next = (ImageView)v.findViewById(R.id.imgNext);
		    next.setOnClickListener(new View.OnClickListener() { 
		    	@Override
		    	public void onClick(View v) { 
		    		activity.nextSlide();
		    	}
		    }); 
		    prev = (ImageView)v.findViewById(R.id.imgPrev);
		    prev.setOnClickListener(new View.OnClickListener() { 
		    	@Override
		    	public void onClick(View v) {  
		    		activity.prevSlide();
		    	}
		    });   
		    
			ImageView im = (ImageView)v.findViewById(R.id.imageView1);
			im.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View arg0) {
					// Each image starts an ACTION_VIEW intent for its own fixed address; if no
					// installed app can handle it, startActivity throws ActivityNotFoundException.
					Intent i = new Intent(Intent.ACTION_VIEW); 
			        i.setData(Uri.parse("http://studio.example/")); 
			        activity.startActivity(i); 
				  }
			});
			
			im = (ImageView)v.findViewById(R.id.imageView2);
			im.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View arg0) {
					Intent i = new Intent(Intent.ACTION_VIEW); 
			        i.setData(Uri.parse("http://twitter.com/exampleapp")); 
			        activity.startActivity(i); 
				  }
			});
			
			im = (ImageView)v.findViewById(R.id.imageView3);
			im.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View arg0) {
					Intent i = new Intent(Intent.ACTION_VIEW); 
			        i.setData(Uri.parse("http://www.facebook.com/exampleapp")); 
			        activity.startActivity(i); 
				  }
			});
    }
    
    /**
     * Returns the same view inflated in the constructor on every call.
     */
    public View getView(){
    	return this.v;
    }
    
    /**
     * prev and next are assigned in the constructor, so these can be called any time after it;
     * GONE removes the arrow from the layout rather than only hiding it.
     */
    public void hidePrev(){
    	prev.setVisibility(View.GONE);
    }
    public void hideNext(){
    	next.setVisibility(View.GONE);
    }         
}

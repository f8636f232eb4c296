/*
 * Reads stored entries for the requested data types on a background thread and merges them into
 * one JSON object keyed by each type's enum name, which is then handed to the listener. Each entry
 * is looked up under the type's name and must hold an array under that same name, the shape
 * PersistJsonPrefsAsyncTask writes.
 */
package dk.welmera.Task;

import dk.welmera.AppDataHelper;
import dk.nornevo.cache.LocalJsonStore;
import dk.nornevo.compatibility.AsyncTask;
import dk.nornevo.event.SdEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetJsonPrefsAsyncTask extends AsyncTask<AppDataHelper.Type, Void, JSONObject>
{
   private LocalJsonStore mPrefs;
   private SdEventListener<JSONObject> mDoneListener;

   public GetJsonPrefsAsyncTask( LocalJsonStore prefs, SdEventListener<JSONObject> listener )
   {
      mPrefs = prefs;
      mDoneListener = listener;
   }

   @Override
   protected JSONObject doInBackground( AppDataHelper.Type... params )
   {
      JSONObject result = new JSONObject();

      // Locking on the store object serializes these reads with the persisting task, which locks
      // on the same store.
      synchronized( mPrefs ) {

         for( int i = 0; i < params.length; i++ ) {

            JSONObject json = mPrefs.read( params[i].name() );
            // A missing entry or missing array just leaves that type out of the result, so the
            // listener may receive an empty object.
            if( json != null ) {
               JSONArray jsonA = json.optJSONArray( params[i].name() );
               if( jsonA != null ) {
                  try {
                     result.put( params[i].name(), jsonA );
                  }
                  catch( JSONException e ) {
                     continue;
                  }
               }
            }

         }

         return result;

      }
   }

   @Override
   protected void onPostExecute( JSONObject result )
   {
      mDoneListener.trigger( result );

      // Avoid memory leak
      mDoneListener = null;
      mPrefs = null;
   }

}

/*
 * Writes one shared in-memory collection to the local JSON store on a background thread. It is
 * stored as an object whose single key is the type's enum name, holding an array of serialized
 * items, which is the shape GetJsonPrefsAsyncTask reads back. The type comes from the first
 * parameter, and the listener receives whether the store accepted the write.
 */
package dk.welmera.Task;

import dk.welmera.AppDataHelper;
import dk.welmera.HaApplication;
import dk.welmera.Model.Geo;
import dk.welmera.Model.Tag;
import dk.welmera.Model.TileMap;
import dk.nornevo.cache.LocalJsonStore;
import dk.nornevo.compatibility.AsyncTask;
import dk.nornevo.event.SdEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersistJsonPrefsAsyncTask extends AsyncTask<AppDataHelper.Type, Void, Boolean>
{
   private LocalJsonStore mPrefs;
   private SdEventListener<Boolean> mDoneListener;

   public PersistJsonPrefsAsyncTask( LocalJsonStore prefs, SdEventListener<Boolean> listener )
   {
      mPrefs = prefs;
      mDoneListener = listener;
   }

   @Override
   protected Boolean doInBackground( AppDataHelper.Type... params )
   {
      JSONArray items = null;
      boolean written = false;

      // Only the first type is handled; any other type leaves items null, so nothing is written
      // and false is reported.
      switch( params[0] ) {
         case GEOS:
            items = serializeGeos();
            break;

         case MAPS:
            items = serializeMaps();
            break;

         case TAGS_TOPIC:
            items = serializeTagsTopic();
            break;

         case TAGS_PERIOD:
            items = serializeTagsPeriod();
            break;
      }

      if( items != null ) {

         // Shares the store lock with GetJsonPrefsAsyncTask so a read never overlaps this write.
         synchronized( mPrefs ) {

            JSONObject json = new JSONObject();
            try {
               json.put( params[0].name(), items );
               // The result is whatever the store returns; a JSONException from put leaves it
               // false.
               written = mPrefs.write( params[0].name(), json );
            }
            catch( JSONException e ) {
               // Forget about it
            }
         }
      }

      return written;
   }

   @Override
   protected void onPostExecute( Boolean result )
   {
      mDoneListener.trigger( result );

      // Avoid memory leak
      mPrefs = null;
      mDoneListener = null;
   }

   private JSONArray serializeGeos()
   {
      // Iterating under the list's lock, the same one InflateJsonAsyncTask holds while clearing
      // and refilling, keeps the list from changing mid-loop. An item that fails to serialize is
      // omitted, and an empty list still produces an empty array that gets written.
      JSONArray geos = new JSONArray();

      synchronized( HaApplication.getInstance().getData().Geos ) {
         for( Geo geo : HaApplication.getInstance().getData().Geos ) {
            try {
               geos.put( geo.JsonSerialize() );
            }
            catch( JSONException e ) {
               continue;
            }
         }
         return geos;
      }
   }

   private JSONArray serializeMaps()
   {
      JSONArray maps = new JSONArray();

      synchronized( HaApplication.getInstance().getData().Maps ) {
         for( TileMap map : HaApplication.getInstance().getData().Maps ) {
            try {
               // Only center and span are stored, not the bounding box; reading back rebuilds the
               // box, e.g. center lat 55.0 with span 2.0 gives north 56000000 and south 54000000
               // in E6 units.
               maps.put( map.JsonSerialize() );
            }
            catch( JSONException e ) {
               continue;
            }
         }
         return maps;
      }
   }

   private JSONArray serializeTagsTopic()
   {
      JSONArray tags = new JSONArray();

      synchronized( HaApplication.getInstance().getData().TagsTopic ) {
         for( Tag tag : HaApplication.getInstance().getData().TagsTopic ) {
            try {
               tags.put( tag.JsonSerialize() );
            }
            catch( JSONException e ) {
               continue;
            }
         }
         return tags;
      }
   }

   private JSONArray serializeTagsPeriod()
   {
      JSONArray tags = new JSONArray();

      synchronized( HaApplication.getInstance().getData().TagsPeriod ) {
         for( Tag tag : HaApplication.getInstance().getData().TagsPeriod ) {
            try {
               tags.put( tag.JsonSerialize() );
            }
            catch( JSONException e ) {
               continue;
            }
         }
         return tags;
      }
   }
}

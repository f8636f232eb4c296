/*
 * Rebuilds one of the shared in-memory collections (geos, maps, topic tags or period tags) from a
 * JSON array on a background thread, then reports the outcome to the listener. The collection is
 * chosen by the type given to the constructor. Each inflate method locks its list, clears it,
 * deserializes every element and appends it. The same lists are locked by
 * PersistJsonPrefsAsyncTask while serializing, so a save never sees a half-rebuilt list.
 */
package dk.welmera.Task;

import dk.welmera.AppDataHelper;
import dk.welmera.HaApplication;
import dk.welmera.Model.Comparators;
import dk.welmera.Model.Geo;
import dk.welmera.Model.Tag;
import dk.welmera.Model.TileMap;
import dk.nornevo.compatibility.AsyncTask;
import dk.nornevo.event.SdEventListener;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class InflateJsonAsyncTask extends AsyncTask<JSONArray, Void, Boolean>
{
   private SdEventListener<Boolean> mDoneListener;
   /**
    * Picks the target collection; any type other than the four handled below makes the task report
    * false.
    */
   private AppDataHelper.Type mType;

   public InflateJsonAsyncTask( AppDataHelper.Type type, SdEventListener<Boolean> listener )
   {
      mDoneListener = listener;
      mType = type;
   }

   @Override
   protected Boolean doInBackground( JSONArray... params )
   {
      boolean result;

      // Only the first array is used, so callers must pass at least one.
      switch( mType ) {
         case GEOS:
            result = inflateGeos( params[0] );
            break;

         case MAPS:
            result = inflateMaps( params[0] );
            break;

         case TAGS_TOPIC:
            result = inflateTagsTopic( params[0] );
            break;

         case TAGS_PERIOD:
            result = inflateTagsPeriod( params[0] );
            break;

         default:
            result = false;
            break;
      }

      return result;
   }

   @Override
   protected void onPostExecute( Boolean result )
   {
      // False here means only an unhandled type, because each inflate method returns true.
      mDoneListener.trigger( result );

      // Avoid memory leak
      mDoneListener = null;
      mType = null;
   }

   private boolean inflateGeos( JSONArray geos )
   {
      // A null array leaves the existing collection untouched and still counts as success.
      if( geos != null ) {
         synchronized( HaApplication.getInstance().getData().Geos ) {
            // Clearing first means the list ends up holding only items from this array; for
            // example, with three elements of which one throws, two remain.
            HaApplication.getInstance().getData().Geos.clear();
            for( int i = 0; i < geos.length(); i++ ) {
               try {
                  HaApplication.getInstance().getData().Geos.add( Geo.JsonDeserialize( geos.optJSONObject( i ) ) );
               }
               catch( JSONException e ) {
                  continue;
               }
            }
            return true;
         }
      }
      else {
         return true;
      }
   }

   private boolean inflateMaps( JSONArray maps )
   {
      if( maps != null ) {
         synchronized( HaApplication.getInstance().getData().Maps ) {
            HaApplication.getInstance().getData().Maps.clear();
            for( int i = 0; i < maps.length(); i++ ) {
               try {
                  HaApplication.getInstance().getData().Maps.add(
                     new TileMap().JsonDeserialize( maps.optJSONObject( i ) ) );
               }
               catch( JSONException e ) {
                  continue;
               }
            }
            return true;
         }
      }
      else {
         return true;
      }
   }

   private boolean inflateTagsTopic( JSONArray tags )
   {
      if( tags != null ) {
         synchronized( HaApplication.getInstance().getData().TagsTopic ) {
            HaApplication.getInstance().getData().TagsTopic.clear();
            for( int i = 0; i < tags.length(); i++ ) {
               try {
                  HaApplication.getInstance().getData().TagsTopic.add(
                     new Tag().JsonDeserialize( tags.optJSONObject( i ) ) );
               }
               catch( JSONException e ) {
                  continue;
               }
            }

            // Sort the topic alphabetically by name
            Collections.sort( HaApplication.getInstance().getData().TagsTopic, Comparators.COMPARE_TAG_NAME );

            return true;
         }
      }
      else {
         return true;
      }
   }

   private boolean inflateTagsPeriod( JSONArray tags )
   {
      if( tags != null ) {
         synchronized( HaApplication.getInstance().getData().TagsPeriod ) {
            HaApplication.getInstance().getData().TagsPeriod.clear();
            for( int i = 0; i < tags.length(); i++ ) {
               try {
                  HaApplication.getInstance().getData().TagsPeriod.add(
                     new Tag().JsonDeserialize( tags.optJSONObject( i ) ) );
               }
               catch( JSONException e ) {
                  continue;
               }
            }

            // Sort the period by year
            Collections.sort( HaApplication.getInstance().getData().TagsPeriod, Comparators.COMPARE_TAG_YEAR );

            return true;
         }
      }
      else {
         return true;
      }
   }

}

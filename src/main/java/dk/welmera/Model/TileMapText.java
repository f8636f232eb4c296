/*
 * Holds a numeric id and a display text read from JSON, with tags in the text turned into line
 * breaks when read.
 */
package dk.welmera.Model;

import dk.nornevo.remote.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TileMapText implements JsonSerializable
{

   private int mId;
   private String mText;

   public Integer getId()
   {
      return mId;
   }

   public TileMapText setId( int id )
   {
      mId = id;
      return this;
   }

   public String getText()
   {
      return mText;
   }

   public TileMapText setText( String text )
   {
      mText = text;
      return this;
   }

   @Override
   public JSONObject JsonSerialize() throws JSONException
   {
      return null;
   }

   @Override
   public TileMapText JsonDeserialize( JSONObject json ) throws JSONException
   {
      // A null object leaves the current id and text unchanged.
      if( json != null ) {
         // A missing "id" gives 0; in the text, the lazy match ends each tag at its first '>', so
         // "<b>A</b>" becomes "\nA\n".
         mId = json.optInt( "id" );
         // Replace every HTML tag with a line break
         mText = json.optString( "text" ).replaceAll( "\\<.*?\\>", "\n" );
      }

      return this;
   }

}

package dk.welmera.Model;

import dk.welmera.Map.HaTileSourceFactory;
import dk.nornevo.remote.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;

/**
 * A map layer with its display fields and a bounding box derived from its center and span. The box
 * decides at which locations the map is offered.
 */
public class TileMap implements JsonSerializable
{
   // Signalling that this map comes from OSM not HA (hard-coded)
   public static final int OSM_ID = -1;

   private int mId;
   private int mYear;
   private String mTitle;
   private int mTextId;

   private XYTileSource mTileSource;
   private BoundingBoxE6 mBoundingBoxE6;
   private GeoPoint mCenter;
   private GeoPoint mSpan;

   public TileMap()
   {
      // Zero points and an empty box mean serialization and getMapsForLocation never meet a null
      // before any JSON is read.
      mCenter = new GeoPoint(0, 0);
      mSpan = new GeoPoint(0, 0);
      mBoundingBoxE6 = new BoundingBoxE6(0, 0, 0, 0);
   }

   public int getId()
   {
      return mId;
   }

   public TileMap setId( int id )
   {
      mId = id;
      return this;
   }

   public String getTitle()
   {
      return mTitle;
   }

   public TileMap setTitle( String title )
   {
      mTitle = title;
      return this;
   }

   public int getYear()
   {
      return mYear;
   }

   public TileMap setYear( int year )
   {
      mYear = year;
      return this;
   }

   public BoundingBoxE6 getBoundingBoxE6()
   {
      return mBoundingBoxE6;
   }

   public TileMap setBoundingBoxE6( BoundingBoxE6 boundingBoxE6 )
   {
      mBoundingBoxE6 = boundingBoxE6;
      return this;
   }

   public GeoPoint getCenter()
   {
      return mCenter;
   }

   public TileMap setCenter( GeoPoint center )
   {
      mCenter = center;

      return this;
   }

   public GeoPoint getSpan()
   {
      return mSpan;
   }

   public TileMap setSpan( GeoPoint span )
   {
      mSpan = span;

      return this;
   }

   public int getTextId()
   {
      return mTextId;
   }

   public TileMap setTextId( int textId )
   {
      mTextId = textId;
      return this;
   }

   public TileMap setTileSource( XYTileSource tileSource )
   {
      mTileSource = tileSource;
      return this;
   }

   public XYTileSource getTileSource()
   {
      if( mTileSource == null ) {
         // The tile source is built from the id on first request, so one set through setTileSource
         // takes precedence. Changing the id afterwards does not rebuild it.
         mTileSource = HaTileSourceFactory.getHaMap( mId );
      }
      return mTileSource;
   }

   //
   // JSON Serialization
   //
   @Override
   public JSONObject JsonSerialize() throws JSONException
   {
      JSONObject json = new JSONObject();
      json.put( "id", mId );
      json.put( "textID", mTextId );
      json.put( "title", mTitle );
      json.put( "year", mYear );
      // Latitude and longitude are represented as micro-degrees (degrees * 10^6)
      json.put( "centerLat", mCenter.getLatitudeE6() / 1E6 );
      json.put( "centerLng", mCenter.getLongitudeE6() / 1E6 );
      // See above
      json.put( "spanLat", mSpan.getLatitudeE6() / 1E6 );
      json.put( "spanLng", mSpan.getLongitudeE6() / 1E6 );

      return json;
   }

   @Override
   public TileMap JsonDeserialize( JSONObject json ) throws JSONException
   {
      if( json != null ) {

         // Absent keys do not throw, so a partial object still produces a map with default fields.
         mId = json.optInt( "id" );
         mTextId = json.optInt( "textID" );

         mTitle = json.optString( "title" );
         mYear = json.optInt( "year" );

         mCenter = new GeoPoint( json.optDouble( "centerLat" ), json.optDouble( "centerLng" ) );
         mSpan = new GeoPoint( json.optDouble( "spanLat" ), json.optDouble( "spanLng" ) );

         // Lat/lng bounding box for gating display of the map per location
         int north = mCenter.getLatitudeE6() + mSpan.getLatitudeE6() / 2;
         int south = mCenter.getLatitudeE6() - mSpan.getLatitudeE6() / 2;
         int west = mCenter.getLongitudeE6() - mSpan.getLongitudeE6() / 2;
         int east = mCenter.getLongitudeE6() + mSpan.getLongitudeE6() / 2;
         // BoundingBoxE6 takes its edges in the order north, east, south, west.
         mBoundingBoxE6 = new BoundingBoxE6( north, east, south, west );
      }

      return this;
   }

   /**
    * Filter out the maps that shouldn't be displayed at the given point
    * @param maps a list of potential maps to display
    * @param location the geo point to display maps for
    * @return a list of maps that should be displayed
    */
   public static List<TileMap> getMapsForLocation( List<TileMap> maps, GeoPoint location )
   {
      // Returns a new list and leaves the input list as it was.
      List<TileMap> filtered = new ArrayList<TileMap>();

      // Determine if the current map view's location is in a viable range for each map and add to the list if so
      for( TileMap map : maps ) {

         // The OSM map is always kept whatever its box. Any other map is kept only when the
         // location lies inside its box.
         if( map.getId() == TileMap.OSM_ID || map.getBoundingBoxE6().contains( location ) ) {
            filtered.add( map );
         }

      }

      return filtered;
   }

}

/*
 * Makes osmdroid tile sources: the library's MAPQUESTOSM source, or a per-map XY source whose base
 * URL includes the map id.
 */
package dk.welmera.Map;

import dk.welmera.Model.TileMap;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;

/**
 * Tile sources for the maps: osmdroid's MapQuest OSM source, and one source per historical map,
 * whose tiles the content service serves.
 */
public class HaTileSourceFactory {

	private final static String HA_TILES_URL = "http://service.welmera.dk/tiles/%d/";

	public static XYTileSource getMapQuestOsm() {
		return (XYTileSource) TileSourceFactory.MAPQUESTOSM;
	}

	/**
	 * @param id the ha_mapid, or TileMap.OSM_ID; the name is unique per map, so each map keeps its own tile cache
	 */
	public static XYTileSource getHaMap(int id) {
		// The OSM entry is persisted with the maps; restored, only its id tells its source.
		if (id == TileMap.OSM_ID) {
			return getMapQuestOsm();
		}
		// Zooms 0 to 18 with 256-pixel PNG tiles. For example, id 5 gives the name HaMap5 and puts
		// 5 as a path segment of the base URL.
		return new XYTileSource("HaMap" + id, ResourceProxy.string.unknown, 0, 18, 256, ".png",
				String.format(HA_TILES_URL, id));
	}
}

/*
 * Builds a File for a named subdirectory of the app cache, using the external cache when storage
 * is mounted and the internal cache otherwise; setContext must run before get.
 */
package org.osmdroid.tileprovider.constants;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class TileStore {
	private static Context sContext;
	
	public static void setContext(Context context)
	{
		sContext = context;		
	}
	
	public static File get(String dir)
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// Only the path is built; the directory itself is not created here.
			return new File(sContext.getExternalCacheDir().getPath() + "/" + dir);
		}
		else
		{
			return new File(sContext.getCacheDir().getPath() + "/" + dir);
		}		
	}
}

/*
 * Extracts every non-directory entry of a zip stream into a private app file named after the
 * entry, copying each one in 1 KB chunks. Returns true only when the whole stream is read without
 * an exception; any failure is logged and gives false, and files already written stay in place.
 */
package dk.nornevo.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {

	/**
	 * Unzip data into Application's internal storage
	 * 
	 * @param zipStream
	 * @param context
	 */
	public static boolean unzipInternal(InputStream zipStream,Context context){
		
		boolean result = false;	
		
		try (ZipInputStream zin = new ZipInputStream(zipStream)) {
		     ZipEntry ze = null;  
		     while ((ze = zin.getNextEntry()) != null) {  
		         if(ze.isDirectory()){  
		        	 // no directory support at this point
		         }else {  
			 		// The entry name is used as the file name as is; openFileOutput rejects names
			 		// containing a path separator, so a nested entry throws and ends extraction
			 		// with false.
			 		FileOutputStream fout = context.openFileOutput(ze.getName(), Context.MODE_PRIVATE);
			 		BufferedInputStream bufferinstream = new BufferedInputStream(zin);  
	                try (BufferedOutputStream buffout = new BufferedOutputStream(fout)) {
	                byte[] buffer = new byte[1024];  
	                int len;  
                    // The zip stream reports -1 at the end of the current entry, which stops the
                    // copy before the next entry begins.
                    while((len = bufferinstream.read(buffer, 0, buffer.length)) >= 0){  
                        buffout.write(buffer, 0, len);  
                    }  
                    buffout.flush();  
                    zin.closeEntry();      
                    buffout.close();    
	                }
		         }       
		     }  
		     zin.close();
		     result = true;
		}catch(Exception e){  
		     Log.e("NorneVo", "Decompress.unzipInternal", e);  
		}   
		
		return result;
		
	}
	
}

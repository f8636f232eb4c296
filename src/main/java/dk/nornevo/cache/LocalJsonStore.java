/*
 * Saves and loads JSONObjects as text files in one directory, naming each file by the decimal
 * hashCode of the caller's id. Failures are logged and reported as false or null instead of being
 * thrown.
 */
package dk.nornevo.cache;

import dk.nornevo.NorneVo;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalJsonStore {
    private File mStore;

    public LocalJsonStore(File store) {
        // If the directory is missing and cannot be created, mStore stays null, so every write
        // returns false and every read returns null.
        if(store.exists() || store.mkdirs()) {
            mStore = store;
        }
    }

    /**
     * Returns whether the data was written.
     */
    public boolean write(String id, JSONObject data) {
        if(mStore != null) {
            File f = new File(mStore.getPath() + "/" + id.hashCode());
            try {
                // append is false, so an existing file for this id is replaced.
                FileUtils.write(f, data.toString(), false);
                return true;
            } catch (IOException e) {
                NorneVo.logD("LocalJsonStore could not write to file: " + f.toString());
            }
        }
        return false;
    }

    public JSONObject read(String id) {
        JSONObject data = null;

        if (mStore != null) {
            File f = new File(mStore.getPath() + "/" + id.hashCode());
            try {
                // A missing file ends here as an IOException, so read returns null for an id never
                // written.
                String jstr = FileUtils.readFileToString(f);
                data = new JSONObject(jstr);
            } catch (IOException e) {
                NorneVo.logD("LocalJsonStore could not read from file: " + f.toString(), e);
            } catch (JSONException e) {
                NorneVo.logD("LocalJsonStore could not parse json.", e);
            }
        }

        return data;
    }
}

/*
 * Converts between JSONArray values and lists of strings or JsonSerializable objects, and maps the
 * text "null" to an empty string. Serializing calls each item's JsonSerialize. Deserializing
 * creates a fresh instance of the given class for each array element and calls JsonDeserialize on
 * it. A null array yields an empty list.
 */
package dk.nornevo.helpers;

import android.util.Log;

import dk.nornevo.remote.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonHelper {

    public static JSONArray SerializableListToJson(ArrayList<? extends JsonSerializable> items) throws JSONException {
        JSONArray jArray = new JSONArray();
        for (JsonSerializable item: items) {
            jArray.put(item.JsonSerialize());
        }
        return jArray;
    }

    @SuppressWarnings("unchecked")
    public static <T extends JsonSerializable>  ArrayList<T> JsonToSerializableList(JSONArray json, Class<T> itemsClass) throws JSONException {
        ArrayList<T> items = new ArrayList<T>();

        if (json != null ) {
            for( int i = 0; i < json.length(); i++) {
                try {
                    items.add((T) itemsClass.newInstance().JsonDeserialize(json.optJSONObject(i)));
                }
                catch (IllegalAccessException e) {
                    Log.e("NorneVo", "JsonHelper.JsonToArrayList", e);
                }
                catch (InstantiationException e) {
                    Log.e("NorneVo", "JsonHelper.JsonToArrayList", e);
                }
            }
        }
        return items;
    }

    public static JSONArray StringListToJson(ArrayList<String> items) throws JSONException {
        JSONArray jArray = new JSONArray();
        for (String item: items) {
            jArray.put(item);
        }
        return jArray;
    }

    public static ArrayList<String>  JsonToStringList(JSONArray json, boolean ignoreEmpty) throws JSONException {
        ArrayList<String> items = new ArrayList<String>();

        if (json != null ) {
            for( int i = 0; i < json.length(); i++) {
                String temp = json.optString(i);
                // With ignoreEmpty set, elements whose string form is empty are skipped. For
                // example, ["a", "", "b"] gives [a, b], or three entries when ignoreEmpty is
                // false.
                if (!ignoreEmpty || !temp.equals(""))
                    items.add(json.optString(i));
            }
        }
        return items;
    }

    public static ArrayList<String> JsonToStringList(JSONArray json) throws JSONException {
        // Drops empty strings by default.
        return JsonToStringList(json, true);
    }

    public static String stripNull(String string) {
        // Matches "null" in any letter case, so "NULL" also becomes empty. A null argument throws
        // NullPointerException.
        return (string.toLowerCase().equals("null")? "" : string);
    }
}

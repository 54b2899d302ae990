package utils;

import java.util.ArrayList;

import org.json.JSONArray;

public class AppUtils {
    /** The items of a JSON array as strings, in order. */
    public static ArrayList<String> JsonToList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        // An empty array gives an empty list, and items keep their index order.
        for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
        return list;
    }
}

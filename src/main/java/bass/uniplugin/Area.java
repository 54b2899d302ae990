/*
 * Loads the area picker's three-level tree of names from the bundled JSON asset into parallel
 * lists and drives an OptionsPickerView with them. The constructor reads the asset once.
 * setDefaultVal may then store the names to preselect. pickerShow turns those names into wheel
 * indexes and shows the picker, and getVals maps the three chosen indexes back to names. The lists
 * stay parallel: index i of provinces, cities.get(i) and districts.get(i) all describe the same
 * province.
 */
package bass.uniplugin;

import android.content.Context;

import com.bigkoo.pickerview.view.OptionsPickerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;

/**
 * The area picker's data: assets/area.json, province -> city -> district names.
 */
public class Area {
    private final ArrayList<String> provinces = new ArrayList<>();
    /**
     * cities.get(p) holds the city names of province p, and districts.get(p).get(c) holds the
     * district names of city c in province p; setPicker takes this nested shape for its three
     * linked wheels.
     */
    private final ArrayList<ArrayList<String>> cities = new ArrayList<>();
    private final ArrayList<ArrayList<ArrayList<String>>> districts = new ArrayList<>();
    /**
     * Empty until setDefaultVal is called, so each level falls back to its first entry unless a
     * matching name is present.
     */
    private JSONArray defaultVal = new JSONArray();

    public Area(Context context) throws IOException, JSONException {
        Scanner scanner = new Scanner(context.getAssets().open("area.json"), "UTF-8");
        // The \A delimiter matches only at the start of input, so next() returns the whole asset
        // as one token.
        JSONObject data = new JSONObject(scanner.useDelimiter("\\A").next());
        scanner.close();
        for (Iterator<String> p = data.keys(); p.hasNext(); ) {
            String province = p.next();
            JSONObject provinceCities = data.getJSONObject(province);
            ArrayList<String> cityNames = new ArrayList<>();
            ArrayList<ArrayList<String>> districtNames = new ArrayList<>();
            for (Iterator<String> c = provinceCities.keys(); c.hasNext(); ) {
                String city = c.next();
                cityNames.add(city);
                districtNames.add(AppUtils.JsonToList(provinceCities.getJSONArray(city)));
            }
            provinces.add(province);
            cities.add(cityNames);
            districts.add(districtNames);
        }
    }

    /** Names; one not found presets the first entry. */
    public void setDefaultVal(JSONArray defaultVal) {
        this.defaultVal = defaultVal;
    }

    public void pickerShow(OptionsPickerView picker) {
        // Each level is looked up inside the parent already chosen, and Math.max turns a -1 from a
        // missing name into 0. For example, a known province with an unknown city selects that
        // province, its first city and that city's first district.
        int p = Math.max(0, provinces.indexOf(defaultVal.optString(0)));
        int c = Math.max(0, cities.get(p).indexOf(defaultVal.optString(1)));
        int d = Math.max(0, districts.get(p).get(c).indexOf(defaultVal.optString(2)));
        // The data goes in before the selection, so p, c and d index these lists.
        picker.setPicker(provinces, cities, districts);
        picker.setSelectOptions(p, c, d);
        picker.show();
    }

    /**
     * An index outside its level makes ArrayList.get throw IndexOutOfBoundsException.
     */
    public JSONArray getVals(int o1, int o2, int o3) {
        return new JSONArray(Arrays.asList(provinces.get(o1), cities.get(o1).get(o2), districts.get(o1).get(o2).get(o3)));
    }
}

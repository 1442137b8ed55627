/*
 * Converts between JSON array text and lists of strings. parseStringList throws JSONException when
 * the text is not a valid JSON array. toJsonArray keeps the list order.
 */
package cmsp.sdk.util2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonUtils
{
    public static List<String> parseStringList(String jsonArray) throws JSONException
    {
        List<String> list = new ArrayList<String>();
        JSONArray keyValues = new JSONArray(jsonArray);
        for (int j=0,size=keyValues.length(); j<size; j++)
        {
            list.add(keyValues.getString(j));
        }
        return list;
    }

    public static JSONArray toJsonArray(List<String> list)
    {
        JSONArray jsonArray = new JSONArray();
        for (String key : list)
        {
            jsonArray.put(key);
        }
        return jsonArray;
    }
}

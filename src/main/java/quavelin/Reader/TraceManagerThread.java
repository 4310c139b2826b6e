/*
 * Sends a TraceManager's request off the UI thread and uses only the first argument. The result is
 * true only when the JSON reply has "status" equal to "OK"; a null reply or a missing key gives
 * false.
 */
package quavelin.Reader;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import tools.Json;

public class TraceManagerThread extends AsyncTask<TraceManager,Void,Boolean> {

    @Override
    protected Boolean doInBackground(TraceManager... url) {
        Boolean rc = true;
        JSONObject js = Json.get().executeJson(url[0].getUrl());
        try {
            if (js != null) {
                rc = js.getString("status").equals("OK");
            }
            else {
                rc = false;
            }
        } catch (JSONException e) {
            rc = false;
        }
        return rc;
    }
}

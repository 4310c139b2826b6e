/*
 * Builds the tracking request URL for one scan. The constructor captures the activity, symbology,
 * scanned value, platform string and location. getUrl joins these with the language, phone id, app
 * version and a stored id into a GET query on Consts.QUAVELIN_WS_URL.
 */
package quavelin.Reader;

import android.app.Activity;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.Locale;

public class TraceManager {
    private String bcType;
    private Activity activity;
    private String code;
    private String ua;
    private String location;

    public TraceManager(Activity activity,String bcType,String code,String ua,String location) {
        this.activity = activity;
        this.bcType = bcType;
        this.code = code;
        this.ua = ua;
        this.location = location;
    }

    public String getUrl() {
        String url = Consts.QUAVELIN_WS_URL +"?client=lynkee&"+
                "platform="+ Uri.encode(ua)+"&"+
                "lang="+Uri.encode(getLang())+"&"+
                "pid="+Uri.encode(PhoneTools.getPhoneID(activity))+"&"+
                "ver="+Uri.encode(activity.getString(R.string.version))+"&"+
                "l="+Uri.encode(location) +"&"+
                "os=Android&symbo="+bcType+"&lynkeeid="+QuavelinStorage.get(activity).getProperty(QuavelinStorage.lynkeeid);
        // EAN13 values go in the "code" parameter and everything else in "url"; URLEncoder.encode
        // writes spaces as "+", whereas the Uri.encode calls above write "%20".
        if (bcType.equals("EAN13")) {
            url += "&code=" + URLEncoder.encode(code);
        }
        else {
            url += "&url="+URLEncoder.encode(code);
        }
        return url;
    }

    final String getLang() {
        return Locale.getDefault().getLanguage();
    }
}

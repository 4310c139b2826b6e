package quavelin.Reader;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {

  /**
   * Every caller shares the one "QUAVELIN_PREFS" file, private to this app.
   */
  public static SharedPreferences get(Context context) {
    return context.getSharedPreferences("QUAVELIN_PREFS", Context.MODE_PRIVATE);
  }
}

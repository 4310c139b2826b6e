package tools;

import android.content.Context;
import android.widget.Toast;

/** Short toast for information, long one for warnings. */
public class ShowToast {

	public static final int Info = 0;
	public static final int Warning = 1;

	public static void show(Context context, int type, String message) {
		int duration = (type == Warning) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		Toast.makeText(context, message, duration).show();
	}
}

// Stand-in for the log hook of the on-phone IDE that built the app; with no IDE here it does nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {

	public static void onContext(Context context, String ideId) {
	}
}

/*
 * Logs Tapjoy video-ad events under the TapjoyFacade tag without notifying Unity.
 */
package com.alvolia.plugin.tapjoy;

import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyVideoNotifier;

public class TJVideoAdHelper implements TapjoyVideoNotifier {

	@Override
	public void videoReady() {
		TapjoyLog.i("TapjoyFacade", "VIDEO READY");
	}

	@Override
	public void videoError(final int statusCode) {
		String displayText = null;
		// Status codes 1 to 3 map to fixed messages; any other code leaves displayText null, and
		// that null is what gets logged.
		switch (statusCode) {
		case 1:
			displayText = "VIDEO ERROR: No SD card or external media storage mounted on device";
			break;
		case 2:
			displayText = "VIDEO ERROR: Network error on init videos";
			break;
		case 3:
			displayText = "VIDEO ERROR: Error playing video";
			break;
		}
		TapjoyLog.e("TapjoyFacade", displayText);
	}

	@Override
	public void videoComplete() {
		TapjoyLog.i("TapjoyFacade", "VIDEO COMPLETE");
	}
}

/*
 * Turns the channel's JSON config into named Param maps for the OneSDK core. Only init needs
 * values: the game key plus three integer display settings, each stored as a string. The login and
 * pay maps come back empty. JSON errors are rethrown unchecked through a generic helper, so the
 * overridden methods need no throws clause.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.content.Context;

import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.param.Param;

import java.util.HashMap;

import org.json.JSONObject;

public final class ChannelConfigReader extends ConfigReader {

	public ChannelConfigReader(Context context) {
		super(context);
	}

	@Override
	public final HashMap<String, Param> readChannelInitParams(JSONObject config) {
		try {
			// getString and getInt throw a JSONException when a key is absent or can't be
			// converted; integers are kept as text, e.g. an orientation of 1 is stored as "1".
			HashMap<String, Param> initParams = new HashMap<String, Param>();
			initParams.put("gameKey_4399", new Param("gameKey_4399", config.getString("gameKey_4399"), true));
			initParams.put("orientation", new Param("orientation", String.valueOf(config.getInt("orientation")), true));
			initParams.put("popLogoStyle", new Param("popLogoStyle", String.valueOf(config.getInt("popLogoStyle")), true));
			initParams.put("popWinPosition", new Param("popWinPosition", String.valueOf(config.getInt("popWinPosition")), true));
			return initParams;
		} catch (Throwable e) {
			// The throw keyword only satisfies the compiler; rethrowUnchecked throws by itself, so
			// it never returns a value.
			throw rethrowUnchecked(e);
		}
	}

	@Override
	public final HashMap<String, Param> readChannelLoginParams(JSONObject config) {
		HashMap<String, Param> loginParams = new HashMap<String, Param>();
		return loginParams;
	}

	@Override
	public final HashMap<String, Param> readChannelPayParams(JSONObject config) {
		HashMap<String, Param> payParams = new HashMap<String, Param>();
		return payParams;
	}

	// rethrows any throwable (e.g. a checked JSONException) without declaring it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the cast is not checked at
		// runtime and the original exception propagates unchanged.
		throw (T) thrown;
	}

}

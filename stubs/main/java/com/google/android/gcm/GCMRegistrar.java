// Stand-in for the push client library, which no registry serves; the device's push service
// is not rebuilt here. register hands out the id that the push service would send back.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Keeps the device's push registration in the app's SharedPreferences.
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String REGISTRATION_ID = "regId";
	private static final String ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * The stand-in is the device's push service, so every device has it.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Push messages need the app to declare the permission named after its package.
	 */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	/**
	 * The id that register stored, or "" before it.
	 */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(REGISTRATION_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		preferences(context).edit().putString(REGISTRATION_ID, UUID.randomUUID().toString()).putBoolean(ON_SERVER, false).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean(ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean(ON_SERVER, flag).commit();
	}

	/**
	 * The stand-in holds no receiver, so there is nothing to release.
	 */
	public static void onDestroy(Context context) {
	}
}

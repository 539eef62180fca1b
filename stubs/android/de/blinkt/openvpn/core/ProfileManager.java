/*
 * Stand-in for the OpenVPN client library's profile store (de.blinkt.openvpn): the profiles by
 * UUID, kept as JSON in the app's shared preferences so that a saved profile outlives the process.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

/**
 * A singleton, built on the first getInstance call, loads each stored profile from the
 * openvpn_profiles preferences; addProfile changes only memory until saveProfileList clears and
 * rewrites all entries, while saveProfile writes one at once.
 */
public class ProfileManager {
	private static final String PREFS = "openvpn_profiles";
	private static ProfileManager instance;

	private final Map<String, VpnProfile> profiles = new HashMap<String, VpnProfile>();
	private final Gson gson = new Gson();

	private ProfileManager(Context context) {
		SharedPreferences prefs = prefs(context);
		for (String uuid : prefs.getAll().keySet()) {
			profiles.put(uuid, gson.fromJson(prefs.getString(uuid, null), VpnProfile.class));
		}
	}

	public static synchronized ProfileManager getInstance(Context context) {
		if (instance == null) {
			instance = new ProfileManager(context);
		}
		return instance;
	}

	/** The profile with that UUID, or null. */
	public static VpnProfile get(Context context, String uuid) {
		return uuid == null ? null : getInstance(context).profiles.get(uuid);
	}

	public synchronized VpnProfile getProfileByName(String name) {
		for (VpnProfile profile : profiles.values()) {
			if (profile.getName().equals(name)) {
				return profile;
			}
		}
		return null;
	}

	public synchronized void addProfile(VpnProfile profile) {
		profiles.put(profile.getUUIDString(), profile);
	}

	public synchronized void saveProfileList(Context context) {
		SharedPreferences.Editor editor = prefs(context).edit().clear();
		for (VpnProfile profile : profiles.values()) {
			editor.putString(profile.getUUIDString(), gson.toJson(profile));
		}
		editor.apply();
	}

	public synchronized void saveProfile(Context context, VpnProfile profile) {
		profiles.put(profile.getUUIDString(), profile);
		prefs(context).edit().putString(profile.getUUIDString(), gson.toJson(profile)).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}

/*
 * Parses each module's entry of the settings object into a ModuleConfig once, at construction, and
 * looks the entries up by guid afterwards.
 */
package com.wellaren.manager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The settings of each module, by its guid, from the "modules" part of res/raw/settings.json. */
public final class ModuleConfigManager {
	public static final class ModuleConfig {
		public boolean IsShowAd;
		/** A forum module's server, without a trailing slash. */
		public String ForumUrl;
		public boolean GuestSearch;
		public boolean Messages;
		public boolean Conversations;
		public boolean HidePeople;
	}

	/**
	 * The keys are the settings' guids, matched against Module.getGuid when a forum account is
	 * built.
	 */
	private final Map<String, ModuleConfig> configs = new HashMap<String, ModuleConfig>();

	public ModuleConfigManager(JSONObject settings) {
		Iterator<String> guids = settings.keys();
		while (guids.hasNext()) {
			String guid = guids.next();
			JSONObject json = settings.optJSONObject(guid);
			ModuleConfig config = new ModuleConfig();
			// A missing flag reads as false, and a missing ForumUrl as null.
			config.IsShowAd = json.optBoolean("IsShowAd");
			config.ForumUrl = json.optString("ForumUrl", null);
			config.GuestSearch = json.optBoolean("GuestSearch");
			config.Messages = json.optBoolean("Messages");
			config.Conversations = json.optBoolean("Conversations");
			config.HidePeople = json.optBoolean("HidePeople");
			configs.put(guid, config);
		}
	}

	public ModuleConfig getModuleConfig(String guid) {
		// An unknown guid gives null.
		return configs.get(guid);
	}
}

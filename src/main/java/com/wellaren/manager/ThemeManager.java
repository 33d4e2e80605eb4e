package com.wellaren.manager;

import org.json.JSONObject;

/** The app's colours, from the "theme" part of res/raw/settings.json. */
public final class ThemeManager {
	public enum ColorTheme {
		DARK, LIGHT
	}

	public static final class Theme {
		/** "DARK" selects the dark layouts and icons; any other value the light ones. */
		public String PrimaryBgColor;
		/** The action bar's colour, as #rrggbb. */
		public String ActionBarBgColor;
	}

	public final Theme theme = new Theme();

	public ThemeManager(JSONObject settings) {
		theme.PrimaryBgColor = settings.optString("PrimaryBgColor");
		theme.ActionBarBgColor = settings.optString("ActionBarBgColor");
	}

	public ColorTheme getColorTheme() {
		return "DARK".equals(theme.PrimaryBgColor) ? ColorTheme.DARK : ColorTheme.LIGHT;
	}
}

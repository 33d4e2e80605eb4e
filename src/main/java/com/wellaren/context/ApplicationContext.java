/*
 * Creates each shared service once at process start; screens reach them by casting
 * getApplicationContext() to this class. Theme and module settings come from res/raw/settings.json
 * and are built before ForumDataStore, whose accounts read the module settings.
 */
package com.wellaren.context;

import android.app.Application;
import android.webkit.WebSettings;

import com.learn.chinese.daily.R;
import com.wellaren.data.ForumDataStore;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.DbManager;
import com.wellaren.manager.FileManager;
import com.wellaren.manager.MediaManager;
import com.wellaren.manager.ModuleConfigManager;
import com.wellaren.manager.Preferences;
import com.wellaren.manager.ThemeManager;
import com.wellaren.manager.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

/** The app's Application: it creates the services that the screens share. */
public final class ApplicationContext extends Application {
	public DbManager dbManager;
	public FileManager fileManager;
	public Preferences preferences;
	public ModuleConfigManager moduleConfigManager;
	public ThemeManager themeManager;
	public Tracker tracker;
	public MediaManager mediaManager;
	public ForumDataStore forumDataStore;
	public CredentialStore credentialStore;
	public String userAgent;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// A Scanner with the \A delimiter reads the whole resource as one token; a file that
			// is not valid JSON or lacks either object stops start-up with IllegalStateException.
			JSONObject settings = new JSONObject(new Scanner(getResources().openRawResource(R.raw.settings), "UTF-8")
					.useDelimiter("\\A").next());
			themeManager = new ThemeManager(settings.getJSONObject("theme"));
			moduleConfigManager = new ModuleConfigManager(settings.getJSONObject("modules"));
		} catch (JSONException ex) {
			throw new IllegalStateException("res/raw/settings.json", ex);
		}
		dbManager = new DbManager(this);
		fileManager = new FileManager(this);
		preferences = new Preferences(this);
		tracker = new Tracker();
		mediaManager = new MediaManager();
		forumDataStore = new ForumDataStore(this);
		credentialStore = new CredentialStore(this);
		// The app adds its own token to the end of the platform's default web view user agent.
		userAgent = WebSettings.getDefaultUserAgent(this) + " WellaRen/1.0";
	}
}

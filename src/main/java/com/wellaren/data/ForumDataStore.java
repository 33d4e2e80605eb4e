package com.wellaren.data;

import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.model.forum.ForumUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The app's client of its forums' servers, over HTTP with JSON answers. It keeps one account per
 * forum module; signIn and signUp go to the forum of the account last asked for.
 */
public final class ForumDataStore {
	public static final class Result<T> {
		public boolean success;
		public T data;
		public String errorMessage;
	}

	/** The session cookie that the forum set at sign-in, sent with every request. */
	public volatile String sessionCookies;
	/** The session's token, which signing out must show. */
	public volatile String sessionToken;
	private final ApplicationContext app;
	private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
	private ForumAccount current;

	public ForumDataStore(ApplicationContext app) {
		this.app = app;
	}

	public synchronized ForumAccount getAccount(long moduleId) {
		ForumAccount account = accounts.get(moduleId);
		if (account == null) {
			account = new ForumAccount(moduleId,
					app.moduleConfigManager.getModuleConfig(app.dbManager.getModule(moduleId).getGuid()));
			accounts.put(moduleId, account);
		}
		current = account;
		return account;
	}

	public boolean hasSession() {
		return sessionToken != null;
	}

	public void loadConfig(long moduleId) {
		ForumAccount account = getAccount(moduleId);
		Result<JSONObject> result = call(account, "config");
		if (result.success) {
			ForumConfig config = new ForumConfig();
			config.signUpEnabled = result.data.optString("signUpEnabled");
			config.guestPeopleVisible = result.data.optString("guestPeopleVisible");
			account.config = config;
		}
	}

	public Result<JSONObject> signIn(String userName, String password) {
		return startSession("signin", userName, password);
	}

	/** Creates the member on the forum, which signs them in. */
	public Result<JSONObject> signUp(String userName, String password) {
		return startSession("signup", userName, password);
	}

	private synchronized Result<JSONObject> startSession(String path, String userName, String password) {
		Result<JSONObject> result = call(current, path, "user", userName, "password", password);
		if (result.success) {
			sessionToken = result.data.optString("token");
		}
		return result;
	}

	/** Loads the signed-in user into the account; without a session the account has none. */
	public void loadUser(long moduleId) {
		ForumAccount account = getAccount(moduleId);
		Result<JSONObject> result = call(account, "user");
		ForumUser user = null;
		if (result.success) {
			user = new ForumUser();
			user.userId = result.data.optLong("id");
			user.userName = result.data.optString("name");
			user.avatarUrl = result.data.optString("avatar", null);
		}
		account.user = user;
	}

	public boolean signOut(long moduleId) {
		return call(getAccount(moduleId), "signout", "token", sessionToken).success;
	}

	public Result<ForumStatistics> getStatistics(long moduleId) {
		Result<JSONObject> answer = call(getAccount(moduleId), "statistics");
		Result<ForumStatistics> result = new Result<ForumStatistics>();
		result.success = answer.success;
		result.errorMessage = answer.errorMessage;
		if (answer.success) {
			result.data = new ForumStatistics();
			result.data.totalThreads = figure(answer.data, "totalThreads");
			result.data.totalPosts = figure(answer.data, "totalPosts");
			result.data.totalMembers = figure(answer.data, "totalMembers");
			result.data.activeMembers = figure(answer.data, "activeMembers");
			result.data.totalOnline = figure(answer.data, "totalOnline");
			result.data.guestOnline = figure(answer.data, "guestOnline");
		}
		return result;
	}

	/** The lines of one of the forum's lists: messages, conversations, people, a profile or a search. */
	public Result<List<String>> getList(long moduleId, String path) {
		Result<JSONObject> answer = call(getAccount(moduleId), path);
		Result<List<String>> result = new Result<List<String>>();
		result.success = answer.success;
		result.errorMessage = answer.errorMessage;
		if (answer.success) {
			result.data = new ArrayList<String>();
			JSONArray items = answer.data.optJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				result.data.add(items.optString(i));
			}
		}
		return result;
	}

	private static Long figure(JSONObject statistics, String name) {
		return statistics.has(name) ? statistics.optLong(name) : null;
	}

	/**
	 * Sends one request to the account's forum: a GET, or a POST of the given form fields (name,
	 * value, ...). A failure gives success false, with the forum's "error" or the exception's message.
	 */
	private Result<JSONObject> call(ForumAccount account, String path, String... form) {
		Result<JSONObject> result = new Result<JSONObject>();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(account.settings.ForumUrl + "/" + path)
					.openConnection();
			if (sessionCookies != null) {
				connection.setRequestProperty("Cookie", sessionCookies);
			}
			if (form.length > 0) {
				StringBuilder body = new StringBuilder();
				for (int i = 0; i < form.length; i += 2) {
					body.append(i == 0 ? "" : "&").append(form[i]).append('=')
							.append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
				}
				connection.setDoOutput(true);
				connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
			}
			int code = connection.getResponseCode();
			String cookie = connection.getHeaderField("Set-Cookie");
			if (cookie != null) {
				sessionCookies = cookie.split(";")[0];
			}
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			result.data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			result.success = code < 400;
			result.errorMessage = result.data.optString("error", null);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			result.errorMessage = ex.getMessage();
		}
		return result;
	}
}

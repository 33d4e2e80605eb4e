package com.wellaren.model.forum;

import com.wellaren.manager.ModuleConfigManager.ModuleConfig;

/**
 * A forum module's account: the forum's settings and the signed-in user, once loaded, and the
 * module's own settings, known from the start.
 */
public final class ForumAccount {
	public final long moduleId;
	public final ModuleConfig settings;
	public ForumConfig config;
	public ForumUser user;

	public ForumAccount(long moduleId, ModuleConfig settings) {
		this.moduleId = moduleId;
		this.settings = settings;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		return settings.GuestSearch;
	}

	public boolean supportsMessages() {
		return settings.Messages;
	}

	public boolean supportsConversations() {
		return settings.Conversations;
	}

	public boolean isPeopleHidden() {
		return settings.HidePeople;
	}
}

package com.wellaren.model.forum;

/** The forum's own settings, as its server gives them: "1" for on. */
public final class ForumConfig {
	public String signUpEnabled;
	public String guestPeopleVisible;
}

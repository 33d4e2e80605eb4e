/*
 * The signed-in member that loadUser reads from the forum; avatarUrl is null when none is sent.
 */
package com.wellaren.model.forum;

public final class ForumUser {
	public long userId;
	public String userName;
	public String avatarUrl;
}

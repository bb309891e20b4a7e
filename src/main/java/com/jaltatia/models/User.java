/*
 * Holds the user's id, contact and profile data. toJSON writes every field with Gson, and
 * updateUserWith refreshes the profile part from a user info answer.
 */
package com.jaltatia.models;

import com.jaltatia.rest.responses.UserInfoResponse;
import com.google.gson.Gson;

/**
 * The shop's user; id 0 is the anonymous user. Stored in the preferences as JSON.
 */
public class User {

	private int id;
	private String email;
	private String avatar;
	private String nick;
	private BuyOneStepInfo buyOneStep;
	private boolean plus;
	private int sellingBooks;

	public int getId() { return id; }

	public void setId(int id) { this.id = id; }

	public String getEmail() { return email; }

	public void setEmail(String email) { this.email = email; }

	public String getAvatar() { return avatar; }

	public void setAvatar(String avatar) { this.avatar = avatar; }

	public String toJSON() {
		// Gson reads the fields directly, so fields without getters are written too.
		return new Gson().toJson(this);
	}

	public void updateUserWith(UserInfoResponse userInfo) {
		// id and email are left as they are; only the profile fields are replaced.
		nick = userInfo.getNick();
		avatar = userInfo.getAvatar();
		buyOneStep = userInfo.getBuyOneStep();
		plus = userInfo.isPlus();
		sellingBooks = userInfo.getSellingBooks();
	}
}

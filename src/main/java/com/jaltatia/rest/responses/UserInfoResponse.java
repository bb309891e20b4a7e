/*
 * Body of TalrenixServices.getUserInfo inside ResponseRest: nick, avatar, the BuyOneStepInfo data,
 * the plus flag and the sellingBooks count, each exposed by a getter.
 */
package com.jaltatia.rest.responses;

import com.jaltatia.models.BuyOneStepInfo;

public class UserInfoResponse {

	private String nick;
	private String avatar;
	private BuyOneStepInfo buyOneStep;
	private boolean plus;
	private int sellingBooks;

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public BuyOneStepInfo getBuyOneStep() {
		return buyOneStep;
	}

	public boolean isPlus() {
		return plus;
	}

	public int getSellingBooks() {
		return sellingBooks;
	}
}

/*
 * Holds the two member credential strings as a plain mutable bean, with getters and setters and no
 * checks on either value.
 */
package com.dalreno.account;

/**
 * The member's credentials sent with every request. Built only by Gson (the "accessToken" of a
 * login reply, or the stored account); both fields are null when absent.
 */
public class AuthToken {
	private String memberCode;
	private String memberId;

	public String getMemberCode() {
		return memberCode;
	}

	public void setMemberCode(String memberCode) {
		this.memberCode = memberCode;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
}

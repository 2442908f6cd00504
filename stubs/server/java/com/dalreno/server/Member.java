// Backend replacement: a registered member.
package com.dalreno.server;

/** Its non-transient fields are the keys of the app's User/UserEx JSON. */
public class Member {
	public static class Token {
		public String memberCode;
		public String memberId;
	}

	public String memberCode;
	public String mobile;
	public String nickName;
	public String headPortrait;
	public String birthday;
	public String schoolName;
	public String userName;
	public Token accessToken = new Token();
	public transient String password;

	public String id() {
		return accessToken.memberId;
	}
}

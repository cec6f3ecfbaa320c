/*
 * Holds the user's account and profile fields in a static instance slot, and derives head-picture
 * URLs from a picture id.
 */
package com.mo.common;

public class UserInfo {
	public static  UserInfo instance;
	
	public String acct;
	public String password;
	public String alias;
	public String headUrl;
	public String headThumb;
	public String oAcct;
	public int oAcctShow = 0;
	public int sex = 0;
	
	public String signature;
	public int weight = 0;
	
	public boolean isLogin = false; 
	public long loginTime = 0;
	/**
	 * Example: id 12 gives a thumb URL ending in thumb?picId=12 and a full one ending in
	 * dlPic?picId=12.
	 */
	public void setHeadId(int headId) 
	{
		this.headId = headId;
		headThumb = Const.SERVER + "/mpic/httpreq/thumb?picId="+headId; 
		headUrl = Const.SERVER + "/mpic/httpreq/dlPic?picId="+headId; 
	}

	private int headId;

}

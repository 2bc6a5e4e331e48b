package com.talrabex.price.dao;

/**
 * A sign-in provider offered by the server. The name is also the {type} of user/authorize/{type},
 * the preference key of its app id and the stored user type.
 */
public class SocialNetworks {
	public static final String FACEBOOK_SOCIAL_NETWORKS_NAME = "facebook";
	public static final String GOOGLE_PLUS_SOCIAL_NETWORKS_NAME = "google";
	public static final String VK_SOCIAL_NETWORKS_NAME = "vk";

	private String appId;
	private boolean enable;
	private int id;
	private String name;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

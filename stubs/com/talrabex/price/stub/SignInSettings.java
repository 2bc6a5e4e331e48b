package com.talrabex.price.stub;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Shared by the sign-in stand-ins (Facebook SDK, Google Play services): reads the signed-in
 * identity, the access tokens and the friends from signin.properties beside this class on the
 * class path.
 */
public final class SignInSettings {

	private static Properties properties;

	private SignInSettings() {
	}

	public static synchronized String get(String key) {
		if (properties == null) {
			Properties loaded = new Properties();
			try (InputStream in = SignInSettings.class.getResourceAsStream("/com/talrabex/price/stub/signin.properties")) {
				if (in != null) {
					loaded.load(in);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			properties = loaded;
		}
		return properties.getProperty(key);
	}

	/** Friends are numbered friend.1, friend.2, ... without gaps. */
	public static int friendCount() {
		int n = 0;
		while (get("friend." + (n + 1) + ".id") != null) {
			n++;
		}
		return n;
	}

	public static String friend(int n, String field) {
		return get("friend." + n + "." + field);
	}
}

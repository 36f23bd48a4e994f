// Stand-in for Google+ sign-in: the signed-in Google account comes from google.properties on the
// class path (keys id, name, email); a system property google.<key> overrides a key.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import java.io.InputStream;
import java.util.Properties;

public final class Plus {

	public static final class PlusOptions {
	}

	public static final Api<PlusOptions> API = new Api<PlusOptions>();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final Accounts AccountApi = new Accounts();
	public static final People PeopleApi = new People();

	static String account(String key) {
		Properties p = new Properties();
		try {
			InputStream in = Plus.class.getResourceAsStream("/google.properties");
			if (in != null) {
				p.load(in);
				in.close();
			}
		} catch (Exception e) {
		}
		return System.getProperty("google." + key, p.getProperty(key));
	}

	public static final class Accounts {
		/**
		 * Does nothing here, unlike Google+, where it clears the default account.
		 */
		public void clearDefaultAccount(GoogleApiClient client) {
		}

		public String getAccountName(GoogleApiClient client) {
			return client.isConnected() ? account("email") : null;
		}
	}

	public static final class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected() ? new Person(account("id"), account("name")) : null;
		}
	}
}

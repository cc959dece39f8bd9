/*
 * Keeps one shared AsyncHttpClient, built on first use with Authorization and Accept-Language
 * headers from the token and language_header settings. getClient re-reads the language header on
 * every call, and setAuthToken swaps in a new token.
 */
package com.ixvofen.orun.utils;

import com.ixvofen.orun.ORunApplication;
import com.loopj.android.http.AsyncHttpClient;

public class BaseAsyncClient {

	private static AsyncHttpClient client;

	public static AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
			client.addHeader("Authorization", SettingHelper.getString(
							ORunApplication.getInstance(), "token", ""));
			client
					.addHeader("Accept-Language",
							SettingHelper.getString(ORunApplication.getInstance(),
									"language_header", ""));
		}
		AppLogger.logDebug("client header : " + SettingHelper.getString(ORunApplication.getInstance(),
				"language_header", ""));

		// Re-added on each call so a changed language_header setting reaches later requests.
		client
				.addHeader("Accept-Language",
						SettingHelper.getString(ORunApplication.getInstance(), "language_header", ""));
		return client;
	}
	public static void setAuthToken(String token) {
		if (client == null) {
			client = getClient();
		}
		// Removing every header drops the language header along with the old token, so it is added
		// back below.
		client.removeAllHeaders();
		client.addHeader("Authorization", token);
		client.addHeader("Accept-Language",
				SettingHelper.getString(ORunApplication.getInstance(),
						"language_header", ""));
	}

}

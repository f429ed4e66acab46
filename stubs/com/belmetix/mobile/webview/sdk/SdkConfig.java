/*
 * Stand-in for the outside webview SDK core's config, which can't be had: it holds the profile it
 * is handed, resolves a value to itself, and has no default locale; k() has nothing to apply.
 */
package com.belmetix.mobile.webview.sdk;

import android.app.Application;

public class SdkConfig {
	private static SdkConfig instance;
	private Profile profile;

	public static SdkConfig getInstance(Application application) {
		if (instance == null) {
			instance = new SdkConfig();
		}
		return instance;
	}

	public boolean hasConfig() {
		return profile != null;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public String resolve(String value) {
		return value;
	}

	public String getDefaultLocale() {
		return null;
	}

	public void k() {
	}

	/** The user's profile: the codes the config holds. */
	public static class Profile {
		private final String zipCode, countryCode, ageRangeCode;

		public Profile(String zipCode, String countryCode, String ageRangeCode) {
			this.zipCode = zipCode;
			this.countryCode = countryCode;
			this.ageRangeCode = ageRangeCode;
		}

		public String getZipCode() {
			return zipCode;
		}

		public String getCountryCode() {
			return countryCode;
		}

		public String getAgeRangeCode() {
			return ageRangeCode;
		}
	}
}

/*
 * Maps an Environment value to the base URL of the stats service. A new instance points at
 * production until setEnvironment selects another.
 */
package com.belmetix.mobile.webview.cpi;

public final class StatsEndpoint {
	public enum Environment {
		DevelopmentEnvironment,BuildtestEnvironment,StagingEnvironment,PreproductionEnvironment,ProductionEnvironment
	};

	/**
	 * These URLs are public and non-final, so reassigning one changes what later setEnvironment
	 * calls copy into environmentUrl; instances that already copied a URL keep the old value.
	 */
	public static String developmentUrl = "http://10.0.2.2:4567/stats";
	public static String buildtestUrl = "http://10.0.2.2:4567/stats";
	public static String stagingUrl = "http://stats.stage.vendor.example";
	public static String preproductionUrl = "http://stats.preprod.vendor.example";
	public static String productionUrl = "http://stats.adserver.example";

	private String environmentUrl = productionUrl; //by default

	public final String getUrl(){
		return environmentUrl;
	}

	public final void setEnvironment(Environment environment){
		switch (environment){
			case DevelopmentEnvironment:
				environmentUrl = developmentUrl;
				break;
			case BuildtestEnvironment:
				environmentUrl = buildtestUrl;
				break;
			case StagingEnvironment:
				environmentUrl = stagingUrl;
				break;
			case PreproductionEnvironment:
				environmentUrl = preproductionUrl;
				break;
			case ProductionEnvironment:
				environmentUrl = productionUrl;
				break;
			default:
				break;
		}
	}
}

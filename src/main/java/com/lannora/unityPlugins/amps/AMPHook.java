/*
 * Exposes static entry points that log their arguments to standard output and forward each call to
 * the AMPManager singleton. Call InitDMOAssetManagerWithPath first for a download path, because
 * the other calls look up state stored under that path.
 */
package com.lannora.unityPlugins.amps;

public class AMPHook {
	
	public static void InitDMOAssetManagerWithPath(String unityEventsListener, String amazonS3Path, 
			String appName, String language, String screenSize, String appVersion, String binaryVersion){
		
		System.out.println("[AMPS]: Initializing Asset Manager with download path ");
		System.out.println("[AMPS]: Unity events listener: " + unityEventsListener);
		System.out.println("[AMPS]: Path " + amazonS3Path);
		System.out.println("[AMPS]: AppName " + appName);
		System.out.println("[AMPS]: Language " + language);
		System.out.println("[AMPS]: Quality " + screenSize);
		System.out.println("[AMPS]: Version " + appVersion);
		System.out.println("[AMPS]: Size " + binaryVersion);
		System.out.println("[AMPS]: **************************************************");
		
		// A second call with the same path reuses the stored manager and listener and only
		// requests the catalog again.
		AMPManager.GetInstance().InitDMOAssetManagerWithPath(unityEventsListener, amazonS3Path, appName, language, screenSize, appVersion, binaryVersion);
	}
	
	/**
	 * Returns false for any path whose catalog has not loaded yet, including paths never
	 * initialized.
	 */
	public static boolean IsCatalogDownloaded(String downloadPath){
		boolean isCatalogDownloaded = AMPManager.GetInstance().IsCatalogDownloaded(downloadPath);
		System.out.println("[AMPS]: Is catalog downloaded: " + isCatalogDownloaded);
		
		return isCatalogDownloaded;
	}
		
	/**
	 * Returns at once. The outcome reaches Unity later as listener messages, not as a return
	 * value.
	 */
	public static void DownloadAssetWithName(String downloadPath, String assetName){
		System.out.println("[AMPS]: Downloading asset: " + assetName);
		AMPManager.GetInstance().DownloadAssetWithName(downloadPath, assetName);
	}
	
	/**
	 * Returns "" when no catalog is loaded for the path.
	 */
	public static String VersionOfFile(String downloadPath, String assetName){
		String version = AMPManager.GetInstance().VersionOfAsset(downloadPath, assetName);
		System.out.println("[AMPS]: Version of file: " + assetName+ " " + version);
		return version;
	}
}

/*
 * Keeps one DMOAssetManager per download path in a Hashtable, each paired with a Unity listener
 * name and two delegate handlers. InitDMOAssetManagerWithPath creates that entry and starts the
 * catalog download. The server-list handler reports the catalog result and the download handler
 * reports per-asset events, both as UnitySendMessage calls to the stored listener. The query and
 * download methods depend on the catalog that download produces, and treat a path that was never
 * initialized as having nothing.
 */
package com.lannora.unityPlugins.amps;

import android.util.Log;

import com.dmo.ampslib.DMOAsset;
import com.dmo.ampslib.DMOAssetDownloaderDelegateProtocol;
import com.dmo.ampslib.DMOAssetManager;
import com.dmo.ampslib.DMOAssetManagerDelegateProtocol;
import com.unity3d.player.UnityPlayer;

import java.util.Hashtable;

public class AMPManager {

	private static AMPManager singleton;
	/**
	 * Keyed by download path. Once a path is stored, its entry and listener name are never
	 * replaced.
	 */
	private Hashtable<String, AssetManagerInfo> assetManagers;
	
	public class AssetManagerInfo{
		public DownloadServerListHandler serverEventsHandler;
		public DownloadAssetHandler downloadEventsHandler;
		public DMOAssetManager assetManager;
		public String unityListenerName;
		public AssetManagerInfo(String listenerName, DMOAssetManager manager)
		{
			assetManager = manager;
			unityListenerName = listenerName;
			serverEventsHandler = new DownloadServerListHandler(this);
			downloadEventsHandler = new DownloadAssetHandler(this);
			// Every new manager has its wifi-only setting turned off before any catalog request.
			assetManager.setNetworkUseWifiOnly(false);
		}
	}
	
	/**
	 * Turns the catalog request result into either ErrorInitAMPManager or AMPManagerDidInit on the
	 * listener.
	 */
	public class DownloadServerListHandler implements DMOAssetManagerDelegateProtocol{
		public AssetManagerInfo assetMgrInfo;
		
		public DownloadServerListHandler(AssetManagerInfo assetMgrInfo) {
			this.assetMgrInfo = assetMgrInfo;
		}

		@Override
		public void assetManagerServerListDidFailWithError(Throwable error) {
			SendMessage(assetMgrInfo.unityListenerName, "ErrorInitAMPManager", "Error downloading asset catalogs");
		}
		@Override
		public void assetManagerServerListDidFinishLoading() {
			SendMessage(assetMgrInfo.unityListenerName, "AMPManagerDidInit", "AMPSManager is initialized ");
		}
		/**
		 * Used when the catalog request throws synchronously in GetServerList. It sends the same
		 * ErrorInitAMPManager method as an asynchronous failure, with a different message.
		 */
		public void raiseAssetManagerInitError(){
			SendMessage(assetMgrInfo.unityListenerName, "ErrorInitAMPManager", "Network connection error");
		}
	}
	
	/**
	 * Forwards start, completion, cancel and failure to Unity. Per-asset progress is only logged,
	 * and overall progress and all-finished are ignored.
	 */
	public class DownloadAssetHandler implements DMOAssetDownloaderDelegateProtocol{
		public AssetManagerInfo assetMgrInfo;
		
		public DownloadAssetHandler(AssetManagerInfo assetMgrInfo){
			this.assetMgrInfo = assetMgrInfo;
		}
		
		@Override
		public void onAssetDownloadAllFinished() {
		}

		@Override
		public void onAssetDownloadCancelled(String assetName) {
			Log.d("FrozenFreeFall","[AMPS]: Download cancelled " + assetName);
			SendMessage(assetMgrInfo.unityListenerName, "DownloadFileDidCancel", assetName);
		}

		@Override
		public void onAssetDownloadComplete(String assetName) {
			Log.d("FrozenFreeFall","[AMPS]: Download completed " + assetName);
			SendMessage(assetMgrInfo.unityListenerName, "DownloadFileDidFinish", assetName);

		}

		@Override
		public void onAssetDownloadFailed(String assetName, Exception ex) {
			// Sends the asset name and exception message joined by a space. A null message becomes
			// the text "null".
			Log.d("FrozenFreeFall","[AMPS]: Download failed " + assetName + " " + ex.getMessage());
			SendMessage(assetMgrInfo.unityListenerName, "DownloadFileDidFail", assetName + " " + ex.getMessage());
		}

		@Override
		public void onAssetDownloadProgressUpdate(String assetName,
				float percentComplete) {
			Log.d("FrozenFreeFall","[AMPS]: Downloading " + assetName + " " + percentComplete);
		}

		@Override
		public void onAssetDownloadStarted(String assetName) {
			Log.d("FrozenFreeFall","[AMPS]: Download started " + assetName);
			SendMessage(assetMgrInfo.unityListenerName, "DownloadFileStarted", assetName);
			
		}

		@Override
		public void onAssetDownloadTotalProgressUpdate(
				float percentageComplete) {
		}
	}
	
	/**
	 * Created lazily on the first call, and the same instance is returned afterwards.
	 */
	public static AMPManager GetInstance(){
		if (singleton == null){
			singleton = new AMPManager();
		}
		return singleton;
	}
	
	public AMPManager(){
		assetManagers = new Hashtable<String, AMPManager.AssetManagerInfo>();
	}
	
	public AssetManagerInfo GetAssetManagerInfo(String amazonS3Path)
	{
		return assetManagers.get(amazonS3Path);
	}
	
	public void InitDMOAssetManagerWithPath(String unityEventsListener, String amazonS3Path, 
			String appName, String language, String screenSize, String appVersion, String binaryVersion)
	{
		// An existing entry is reused, so a different listener name passed for a known path is
		// ignored.
		AssetManagerInfo assetManagerInfo = GetAssetManagerInfo(amazonS3Path);
		if (assetManagerInfo == null)
		{
			DMOAssetManager assetManager = new DMOAssetManager(amazonS3Path, appName, language, screenSize, appVersion, "android", binaryVersion);
			assetManagerInfo = new AssetManagerInfo(unityEventsListener, assetManager);
			assetManagers.put(amazonS3Path, assetManagerInfo);
		}
		// Runs for both new and existing entries, so every init call requests the catalog again.
		GetServerList(assetManagerInfo);
	}
	
	public boolean IsCatalogDownloaded(String amazonS3Path)
	{
		boolean isCatalogDownloaded = false;
		AssetManagerInfo amInfo = GetAssetManagerInfo(amazonS3Path);
		// A path without a prior InitDMOAssetManagerWithPath has no amInfo and counts as not
		// downloaded.
		if (amInfo != null && amInfo.assetManager != null && amInfo.assetManager.getCurrentLocalAssetCatalog() != null){
			isCatalogDownloaded =  true;
		}
		return isCatalogDownloaded;
	}
	
	/**
	 * For a path with no entry, nothing is sent because no listener name is known.
	 */
	public void DownloadAssetWithName(String amazonS3Path, String assetName){
		AssetManagerInfo amInfo = GetAssetManagerInfo(amazonS3Path);
		AssetManagerInfo assetManagerInfo = amInfo;  
		// "hero.png" becomes key "hero", which is looked up in the local catalog.
		String assetKey = GetAssetNameWithoutExtenstion(assetName);
		if (assetManagerInfo != null && assetManagerInfo.assetManager != null && assetManagerInfo.assetManager.getCurrentLocalAssetCatalog() != null){
			DMOAsset asset = (DMOAsset)assetManagerInfo.assetManager.getCurrentLocalAssetCatalog().get(assetKey);
			if (asset != null){
				String latestVersion = assetManagerInfo.assetManager.latestVersionForAssetNamed(asset.getAssetName());
				// Downloads the newest version the manager knows for the catalog's asset name.
				// Progress arrives through downloadEventsHandler.
				assetManagerInfo.assetManager.downloadAssetNamed(asset.getAssetName(), latestVersion, assetKey, assetManagerInfo.downloadEventsHandler); 
			}
			else{
				// A key missing from the catalog is reported with the stripped key, not the
				// original name.
				SendMessage(assetManagerInfo.unityListenerName, "ErrorDownloadingAsset", assetKey);
			}
		}
		else if (assetManagerInfo != null){
			SendMessage(assetManagerInfo.unityListenerName, "ErrorDownloadingAsset", "DMOAssetManager not initialized. You should initialize before downloading any files: " + assetKey + " with download path: " + amazonS3Path);
		}
	}
	
	public String VersionOfAsset(String amazonS3Path, String assetName){
		AssetManagerInfo amInfo = GetAssetManagerInfo(amazonS3Path);
		AssetManagerInfo assetManagerInfo = amInfo;
		String version = "";
		
		if (assetManagerInfo != null && assetManagerInfo.assetManager != null && assetManagerInfo.assetManager.getCurrentLocalAssetCatalog() != null){
			String assetKey = GetAssetNameWithoutExtenstion(assetName);
			// The version is looked up by the stripped key, so "atlas.bundle" queries "atlas".
			version = assetManagerInfo.assetManager.latestVersionForAssetNamed(assetKey);
		}
		else if (assetManagerInfo != null){
			// Without a catalog, Unity gets ErrorDownloadingAsset with the full name, and "" is
			// returned. A path never initialized has no listener, so it only returns "".
			SendMessage(assetManagerInfo.unityListenerName, "ErrorDownloadingAsset", assetName);
		}
		
		return version;
	}
	
	/**
	 * Only the last dot counts: "pack.v2.bundle" gives "pack.v2", a name without a dot is returned
	 * unchanged, and ".cfg" gives "".
	 */
	private String GetAssetNameWithoutExtenstion(String assetName){
		int extensionIndex = assetName.lastIndexOf('.');
		String assetKey = assetName;
		if (extensionIndex >= 0){
			assetKey = assetName.substring(0, extensionIndex);
		}
		return assetKey;
	}
	
	/**
	 * Only exceptions thrown by the request call are caught here. Later failures come through
	 * serverEventsHandler.
	 */
	private void GetServerList(AssetManagerInfo amInfo)
	{
		try{
			Log.d("FrozenFreeFall", "[AMPS] GetServerList...");
			AssetManagerInfo assetManagerInfo = amInfo;
			
			assetManagerInfo.assetManager.downloadAssetCatalogFromServerBuildAssetCatalog(true, assetManagerInfo.serverEventsHandler);
		}
		catch(Exception e){
			Log.e("FrozenFreeFall", "[AMPS] GetServerList exception: " + e.getMessage());
			AssetManagerInfo assetManagerInfo = amInfo;
			assetManagerInfo.serverEventsHandler.raiseAssetManagerInitError();
		}	
	}
			
	/**
	 * When no Unity activity is current, the message is dropped with no log or retry.
	 */
	private void SendMessage(String unityListener, String methodName, String message){
		if (UnityPlayer.currentActivity != null) {
			UnityPlayer.UnitySendMessage(unityListener, methodName,message);
		}
	}
	
}

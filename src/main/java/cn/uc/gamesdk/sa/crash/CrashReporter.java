/*
 * Static wrapper around the crash library's CrashApi. init must come first: it records the SDK
 * version and host package, then creates the CrashApi from them with Java and native dumps
 * enabled; every other method does nothing while crashApi is null. onExit shuts the library down
 * and clears crashApi, so later calls are ignored until init runs again. UCGameSdk calls init,
 * setGameId and uploadCrashLogs during its init and onExit on exit.
 */
package cn.uc.gamesdk.sa.crash;

import android.content.Context;

import cn.uc.gamesdk.sa.logs.Logger;

import com.uc.crashsdk.export.CrashApi;
import com.uc.crashsdk.export.CustomInfo;
import com.uc.crashsdk.export.VersionInfo;

import java.io.File;

/**
 * CrashSDK工具类
 * 
 */
public class CrashReporter {
	private final static String GAME_ID = "extra";
	private final static String PKG_NAME = "extra1";
	protected static final String LOG_FOLDER = "crashsdk";
	public static final String SDK_NAME = "ucgamesasdk";

	public static final String CRASH_TYPE = "crash";
	private static final String UPLOAD_URL="http://crashlog.example:8012/upload";
	// 是否允许捕获native线程异常
	public static final boolean enableNativeDump = true;
	// 是否允许捕获java线程异常
	public static final boolean enableJavaDump = true;
	public static boolean uploadOnDemand = false;
	public static boolean debugMode = false;
	/**
	 * Copied from debugMode once, when the class is initialized; changing debugMode later does not
	 * change what init passes.
	 */
	public static final boolean debugModeFlag = debugMode;
	private static CrashApi crashApi = null;
    private static String sdkVersion = "";
    private static String packageName = "";
	
	public static void init(Context context, String version) {
	    // Both are set before the call below, because createCustomInfo and createVersionInfo read
	    // them.
	    sdkVersion = version;
	    packageName = context.getPackageName();
	    crashApi = CrashApi.createInstance(context, createCustomInfo(),
				createVersionInfo(), null, UPLOAD_URL, enableJavaDump,
				enableNativeDump, debugModeFlag);
	    Logger.logInfo("UCGameSdk", "init", "初始化CrashSDK.");
	}
	
	public static void setNewInstall(){
		if(crashApi != null)
			crashApi.setNewInstall();
	}
	
	public static void uploadCrashLogs(){
		if(crashApi != null){
            Logger.logInfo("UCGameSdk", "init", "初始化后立即检查crashlog上传.");
		    crashApi.uploadCrashLogs();
		}
	}

	public static void setForeground(boolean isForeground) {
		if (crashApi != null) {
			crashApi.setForeground(isForeground);
		}
	}

	public static void onExit() {
		if (crashApi != null) {
            Logger.logInfo("UCGameSdk", "init", "CrashSDK退出.");
			crashApi.onExit();
			crashApi = null;
		}
	}

	public static void registerThreadToNativeLog(String threadName) {
		if (crashApi != null) {
			crashApi.registerThreadToNativeLog(threadName);
		}
	}

	
	/**
	 * 为CrashSDK设置游戏ID。
	 * @param gameId 游戏ID
	 */
	public static void setGameId(String gameId){
		if(crashApi != null){
            Logger.logInfo("UCGameSdk", "init", "为CrashSDK设置gameid.");
			// The game id goes in as the header field named by GAME_ID.
			crashApi.addHeaderInfo(GAME_ID, gameId);	
		}
	}

	
	public static void reportCustomLog(String log) {
		if (crashApi != null) {
			String type = "custom";
			// The custom log is silent and saved locally, and is not generated on an init thread.
			boolean isSilent = true;
			boolean isLocalSave = true;
			boolean initThread = false;
			crashApi.generateCustomLog(new StringBuffer(log), type,
					isSilent, isLocalSave, initThread);
		}
	}

	public static void reportCrashStats() {
		if (crashApi != null) {
			crashApi.reportCrashStats();
		}
	}
	
	public static void resetCrashStats() {
		if (crashApi != null) {
			crashApi.resetCrashStats();
		}
	}

	private static void loadBreakpad(String dir) {
		// dir is joined without a separator, so it must end with one. A library file there is
		// loaded by path; otherwise the system library path is searched.
		String soFile = dir + "libbreakpad.so";
		if (new File(soFile).exists()) {
			System.load(soFile);
		} else {
			System.loadLibrary("breakpad");
		}
	}

	private static CustomInfo createCustomInfo() {
		// Logs go to the files folder's "crashsdk" folder, under this SDK's name and the host package.
		CustomInfo info = new CustomInfo();
		info.mAppId = SDK_NAME;
		info.mPackageName = packageName;
		info.mLogFolder = LOG_FOLDER;
		info.mCrashType = CRASH_TYPE;
		return info;
	}
	private static VersionInfo createVersionInfo() {
		VersionInfo version = new VersionInfo();
		version.mVersion = sdkVersion;
		version.mSubVersion = "release";
		version.mBuildSeq = "150102001122";
		return version;
	}

	private static native String getNativeString(int stringId);

	public native static void setOption(String name, boolean bInitThread);
}

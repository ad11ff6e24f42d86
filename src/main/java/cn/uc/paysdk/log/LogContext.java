/*
 * Holds the log settings that init reads from a Properties set, plus the SystemProxy that supplies
 * device values. The getters return null until init has run. init derives the internal and
 * external log folders from the "dir" property and builds Config from the file limit and the debug
 * flag.
 */
package cn.uc.paysdk.log;

import android.content.Context;

import java.io.File;
import java.util.Properties;

/**
 * Log configuration and where the log files go: the folder named by the config ("dir") under
 * the app's internal files dir, and under its external files dir.
 */
public class LogContext {

	private Config config;
	private SystemProxy systemProxy;
	private String internalLogPath;
	private String externalLogPath;

	void init(Properties props, SystemProxy proxy) {
		this.systemProxy = proxy;
		// Without "dir", the folder is UCPaySDK/logs, for example <filesDir>/UCPaySDK/logs.
		String dir = props.getProperty("dir", "UCPaySDK/logs");
		Context ctx = proxy.getContext();
		this.internalLogPath = new File(ctx.getFilesDir(), dir).getPath();
		File external = ctx.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable. The external path
		// then stays null and LogAppender skips it.
		this.externalLogPath = external == null ? null : new File(external, dir).getPath();
		// A non-numeric maxFileNumber throws NumberFormatException and leaves config null. Any
		// debug value other than "true", ignoring case, means false.
		this.config = new Config(Integer.parseInt(props.getProperty("maxFileNumber", "10").trim()),
				Boolean.parseBoolean(props.getProperty("debug", "false").trim()));
	}

	public Config getConfig() {
		return config;
	}

	public SystemProxy getSystemProxy() {
		return systemProxy;
	}

	public String getInternalLogPath() {
		return internalLogPath;
	}

	public String getExternalLogPath() {
		return externalLogPath;
	}

	public static class Config {
		private final int maxFileNumber;
		/**
		 * Not final, so setDebug can turn debug logging on or off after init.
		 */
		private boolean debug;

		Config(int maxFileNumber, boolean debug) {
			this.maxFileNumber = maxFileNumber;
			this.debug = debug;
		}

		public int getMaxFileNumber() {
			return maxFileNumber;
		}

		public boolean isDebug() {
			return debug;
		}

		public void setDebug(boolean debug) {
			this.debug = debug;
		}
	}

	/** device and game values the log lines carry */
	public interface SystemProxy {
		String getBizId();
		String getChannelId();
		String getSDKVersion();
		String getGameId();
		String getGameSDKVersion();
		String getIMEI();
		String getIMSI();
		String getMac();
		String getModel();
		String getNetworkType();
		String getOSName();
		String getOSVersion();
		String getPhoneNumber();
		String getSimOperator();
		String getUserId();
		long getLeftExternalStorage();
		long getLeftInternalStorage();
		Context getContext();
	}
}

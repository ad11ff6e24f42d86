package cn.uc.paysdk.log;

/**
 * Sends one log file to the log server; set by the caller through HistoryLogCtrl.setLogFileUploader.
 */
public interface LogFileUploader {
	void upload(String path);
}

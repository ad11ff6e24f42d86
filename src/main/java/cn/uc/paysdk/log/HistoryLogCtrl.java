/*
 * Manages log files in the LogContext's internal and external directories. It deletes files
 * matching one filter, uploads files matching another when the network is connected, and trims the
 * total count to the configured maximum by deleting the oldest. The uploader is a static field set
 * through setLogFileUploader(), which must happen before any upload runs.
 */
package cn.uc.paysdk.log;

import android.text.TextUtils;

import cn.uc.paysdk.common.utils.NetWorkInfoUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryLogCtrl {

	static LogFileUploader uploader;

	/**
	 * Moves the part before the first underscore to the end and drops that underscore: "a_b_c"
	 * gives "b_ca". Empty input, or a name with no underscore, is returned unchanged.
	 */
	static String reorderLogName(String sourceName) {
		String resultString = sourceName;
		if (!TextUtils.isEmpty(sourceName)) {
			int startIndex = sourceName.indexOf('_');
			if (startIndex != -1) {
				resultString = sourceName.substring(startIndex + 1) + sourceName.substring(0, startIndex);
			}
		}

		return resultString;
	}

	/**
	 * Internal files come before external ones; the list is never null, even when neither
	 * directory can be listed.
	 */
	static List<File> listLogFiles(LogContext context, FileFilter filter) {
		String externalLogPath = context.getExternalLogPath();
		String internalLogPath = context.getInternalLogPath();
		
		List<File> records = new ArrayList<File>(); 
		collectFiles(internalLogPath, filter, records);
		collectFiles(externalLogPath, filter, records);
		
		return records;
	}

	static void collectFiles(String path, FileFilter filter, List<File> records) {
		File[] files = listFilesIn(path, filter);
		if (files != null) {
			for (File file : files) {
				records.add(file);
			}
		}
	}

	/**
	 * A null filter lists every entry; a missing directory gives null from listFiles(), and any
	 * Throwable is also turned into null.
	 */
	static File[] listFilesIn(String path, FileFilter filter) {
		File[] files = null;
		try {
			files = (new File(path)).listFiles(filter);
		} catch (Throwable t) {
			// ignore
		}
		return files;
	}

	// ///////////////////////////////////////
	// 第一部分：上传日志
	// ///////////////////////////////////////
	private static void uploadPendingLogs(LogContext context, FileFilter filter) {
		if (NetWorkInfoUtil.isNetworkAvailableAndConnected(context.getSystemProxy().getContext())) {
			List<File> records = listLogFiles(context, filter);
			if (records != null) {
				for (File f : records) {
					uploader.upload(f.getAbsolutePath());
				}
			}
		}
		return;
	}

	
	// ///////////////////////////////////////
	// 第二部分：清理日志
	// ///////////////////////////////////////
	static List<File> oldestFiles(List<File> records, int maxFileNumber) {
		// 按修改时间从旧到新排序，超出数量的最旧文件被删除
		List<File> sorted = new ArrayList<File>(records);
		Collections.sort(sorted, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				// Only the sign of the time difference is returned, so large gaps are not
				// truncated by an int cast; equal times fall back to the name.
				long diff = f1.lastModified() - f2.lastModified();
				return diff != 0 ? (diff < 0 ? -1 : 1) : f1.getName().compareTo(f2.getName());
			}
		});
		// Example: 7 files and a maximum of 5 give the 2 oldest; a maximum at or above the count
		// gives an empty list.
		return sorted.subList(0, Math.max(0, sorted.size() - maxFileNumber));
	}

	public static void checkLogCount(LogContext context) {
		List<File> files = listLogFiles(context, null);
		if (files == null || files.size() == 0) {
			return;
		}

		int maxFileNumber = context.getConfig().getMaxFileNumber();
		// Files are removed only when the count exceeds the limit. oldestFiles() chooses which files go,
		// and each delete result is ignored.
		if (files.size() > maxFileNumber) { // 超过配置数量，则需要删除旧日志
			for (File file : oldestFiles(files, maxFileNumber)) {
				file.delete();
			}
		}
	}
	
	public static void deleteLogs(LogContext context, FileFilter filter) {
		List<File> records = listLogFiles(context, filter);		
		for (File file : records) {
			file.delete();
		}
	}

	// ////////////////////////////////////////////////////////////////
	// 提供给外部调用的方法：外部启动日志控制时，调用该函数
	// ////////////////////////////////////////////////////////////////
	public static void processHistoryLog(LogContext context, 
			FileFilter deleteFilter, 
			FileFilter uploadFilter) {
		// Deletion runs first, so a file matching both filters is gone before the upload step.
		deleteLogs(context, deleteFilter);
		uploadPendingLogs(context, uploadFilter);
	}
	
	public static void setLogFileUploader(LogFileUploader uploader) {
		HistoryLogCtrl.uploader = uploader;
	}

}

package cn.uc.paysdk.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes formatted events into a file a day ("log_" or "stat_" + date) in the internal and the
 * external log path; a new file triggers the file count check.
 */
class LogAppender {

	private LogFormatter formatter;

	void setFormatter(LogFormatter formatter) {
		this.formatter = formatter;
	}

	void append(LogContext context, LogEvent event) {
		String line = formatter.format(context, event) + "\n";
		String name = (event.category == 2 ? "stat_" : "log_")
				+ new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(event.time)) + ".log";
		write(context, context.getInternalLogPath(), name, line);
		write(context, context.getExternalLogPath(), name, line);
	}

	private void write(LogContext context, String dir, String name, String line) {
		if (dir == null) {
			return;
		}
		File file = new File(dir, name);
		boolean created = !file.exists();
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file, true);
			out.write(line.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (created) {
			HistoryLogCtrl.checkLogCount(context);
		}
	}
}

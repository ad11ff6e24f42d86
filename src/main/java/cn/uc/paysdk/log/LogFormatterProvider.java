package cn.uc.paysdk.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formatters by log type: one line for types 1-4, the stat fields (LogBuilder) for type 5.
 */
class LogFormatterProvider {

	private static final String[] LEVELS = {"", "D", "I", "W", "E"};

	private final LogFormatter lineFormatter = new LogFormatter() {
		@Override
		public String format(LogContext context, LogEvent e) {
			return time(e) + " " + LEVELS[e.type] + " " + e.className + "." + e.methodName
					+ (e.lineNumber < 0 ? "" : ":" + e.lineNumber) + " " + e.message
					+ (e.stackTrace == null ? "" : " " + e.stackTrace);
		}
	};

	private final LogFormatter statFormatter = new LogFormatter() {
		@Override
		public String format(LogContext context, LogEvent e) {
			LogContext.SystemProxy p = context.getSystemProxy();
			return new LogBuilder().add("time", time(e)).add("biz", p.getBizId()).add("ch", p.getChannelId())
					.add("ver", p.getSDKVersion()).add("game", p.getGameId()).add("imei", p.getIMEI())
					.add("model", p.getModel()).add("net", p.getNetworkType()).add("method", e.className)
					.add("msg", e.methodName).add("sdkex", e.message).add("cause", e.stackTrace).finish();
		}
	};

	private static String time(LogEvent e) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(e.time));
	}

	LogFormatter get(int logType) {
		if (logType == 5) {
			return statFormatter;
		}
		return logType >= 1 && logType <= 4 ? lineFormatter : null;
	}
}

/*
 * Picks a formatter by log type. Types 1 to 4 get one plain line with a level letter, the caller
 * and the message; type 5 gets the stat record built from SystemProxy values; any other type gets
 * null.
 */
package cn.uc.paysdk.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formatters by log type: one line for types 1-4, the stat fields (LogBuilder) for type 5.
 */
class LogFormatterProvider {

	/**
	 * Indexed by type, so index 0 is unused. Type 5 never reaches this array because get sends it
	 * to the stat formatter.
	 */
	private static final String[] LEVELS = {"", "D", "I", "W", "E"};

	private final LogFormatter lineFormatter = new LogFormatter() {
		@Override
		public String format(LogContext context, LogEvent event) {
			return time(event) + " " + LEVELS[event.type] + " " + event.className + "." + event.methodName
					+ (event.lineNumber < 0 ? "" : ":" + event.lineNumber) + " " + event.message
					+ (event.stackTrace == null ? "" : " " + event.stackTrace);
		}
	};

	private final LogFormatter statFormatter = new LogFormatter() {
		@Override
		public String format(LogContext context, LogEvent event) {
			LogContext.SystemProxy proxy = context.getSystemProxy();
			return new LogBuilder().add("time", time(event)).add("biz", proxy.getBizId())
					.add("ch", proxy.getChannelId()).add("ver", proxy.getSDKVersion()).add("game", proxy.getGameId())
					.add("imei", proxy.getIMEI()).add("model", proxy.getModel()).add("net", proxy.getNetworkType())
					.add("method", event.className).add("msg", event.methodName).add("sdkex", event.message)
					.add("cause", event.stackTrace).finish();
		}
	};

	private static String time(LogEvent event) {
		// A new SimpleDateFormat is made on each call because that class is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(event.time));
	}

	LogFormatter get(int logType) {
		if (logType == 5) {
			return statFormatter;
		}
		return logType >= 1 && logType <= 4 ? lineFormatter : null;
	}
}

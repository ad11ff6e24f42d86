package cn.uc.paysdk.log;

/**
 * Gives the file appender once the context is configured; debug events only in debug mode.
 */
class LogAppenderProvider {

	private final LogAppender appender = new LogAppender();

	LogAppender getAppender(LogContext context, LogEvent event) {
		if (context.getConfig() == null || (event.type == 1 && !context.getConfig().isDebug())) {
			return null;
		}
		return appender;
	}
}

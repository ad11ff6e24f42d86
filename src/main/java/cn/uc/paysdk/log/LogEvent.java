/*
 * A log record stamped with its creation time. The type chooses the formatter and whether debug
 * filtering applies; the category chooses the file prefix.
 */
package cn.uc.paysdk.log;

/**
 * One log record. Types: 1 debug, 2 info, 3 warning, 4 error, 5 stat; category 1 log, 2 stat.
 */
class LogEvent {
	final int type;
	final int category;
	final String className;
	final String methodName;
	final int lineNumber;
	final String message;
	final String stackTrace;
	/**
	 * Set at construction, so it records when the event was created, not when it was written.
	 */
	final long time = System.currentTimeMillis();

	LogEvent(int type, int category, String className, String methodName, int lineNumber,
			String message, String stackTrace, boolean critical) {
		this.type = type;
		this.category = category;
		this.className = className;
		this.methodName = methodName;
		this.lineNumber = lineNumber;
		this.message = message;
		this.stackTrace = stackTrace;
	}

	int getLogType() {
		return type;
	}
}

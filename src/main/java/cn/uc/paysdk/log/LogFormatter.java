/*
 * Turns one log event into text, using the context for device values.
 */
package cn.uc.paysdk.log;

interface LogFormatter {
	String format(LogContext context, LogEvent event);
}

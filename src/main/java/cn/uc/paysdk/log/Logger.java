/*
 * An asynchronous logging singleton: the static d/i/w/e/stat methods turn calls into LogEvents
 * built on one single-thread executor. Until loadConfig() has run, events are held in
 * pendingEvents. loadConfig() then readies the LogContext and queues a LogFlushTask that replays
 * them and sets appenderReady, after which each event goes straight to dispatchEvent(). In the
 * shown code only tasks on that executor touch pendingEvents and appenderReady, and its
 * first-in-first-out order keeps events in call order.
 */
package cn.uc.paysdk.log;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Logger {
    
	/**
	 * Line number for events that carry none.
	 */
	private static final int NO_LINE = -1;
    
    // ================= singleton
	private static Logger instance = new Logger();

	// =================
	private final LogContext logContext;
	private final LogFormatterProvider formatterProvider;
	private final LogAppenderProvider appenderProvider;
	/**
	 * False until a LogFlushTask has replayed pendingEvents.
	 */
	boolean appenderReady;
	List<LogEvent> pendingEvents = new ArrayList<LogEvent>();

	// =================
	private static Executor executor = Executors.newSingleThreadExecutor();

	private Logger() {
		this.logContext = new LogContext();
		this.formatterProvider = new LogFormatterProvider();
		this.appenderProvider = new LogAppenderProvider();
	}

	public static void logStatWithCause(String methodName,
			String message, String isSdkExcption, String cause, boolean recordStat) {
		// The event gets methodName as its class name, message as its method name, isSdkExcption
		// as its message, cause as its stack trace and recordStat as its critical flag; category 2
		// skips the empty-message check in enqueue().
		instance.enqueue(5, 2, methodName,
				message, NO_LINE, isSdkExcption, cause, recordStat);
	}

	public static void logStat(String methodName,
			String message, String isSdkExcption, boolean recordStat) {
		instance.enqueue(5, 2, methodName,
				message, NO_LINE, isSdkExcption, null, recordStat);
	}

	/**
	 * 记录debug日志
	 */
	public static void d(String className, String methodName, String msg) {
		// Type codes used in this class: d 1, i 2, w 3, e 4, the stat methods 5; all but the stat
		// methods use category 1.
		instance.enqueue(1, 1, className, methodName, NO_LINE, msg, null, false);
	}

	/**
	 * 记录异常日志
	 * 
	 */
	public static void e(String className, String methodName, int lineNumber, String stackTrace) {
		e(className, methodName, lineNumber, stackTrace, false);
	}

	/**
	 * 记录异常日志
	 * 
	 */
	public static void e(String className, String methodName, int lineNumber, String stackTrace, boolean isCritical) {
		// The stack trace is the message. An empty stack trace means nothing is logged.
		instance.enqueue(4, 1, className, methodName,
				lineNumber, stackTrace, null, isCritical);
	}
	
	/**
	 * 记录异常日志
	 * 
	 */
	public static void e(String className, String methodName, String stackTrace) {
		e(className, methodName, NO_LINE, stackTrace, false);
	}

	public static LogContext getContext() {
		return instance.logContext;
	}

	/**
	 * 记录info日志
	 */
	public static void i(String className, String methodName, String msg) {
		instance.enqueue(2, 1, className, methodName, NO_LINE, msg, null, false);
	}

	/**
	 * 初始化日志系统
	 * 
	 * @param configPath
	 *            配置文件路径
	 */
	public static void init(String configPath) {
		try{
		    // A missing or unreadable config is only printed; the flush task is then never queued,
		    // so appenderReady stays false and events keep collecting in pendingEvents.
		    instance.loadConfig(configPath);
		}catch(Throwable t){
		    t.printStackTrace();
		}
	}

	/**
	 * 设置日志调试模式
	 */
	public static void setDebugMode(boolean debugMode) {
		// Can only switch debug on; passing false leaves the config unchanged.
		if (debugMode && (getContext() != null) && (getContext().getConfig() != null)) {
			getContext().getConfig().setDebug(true);
		}
	}

	/**
	 * 记录warning日志
	 */
	public static void w(String className, String methodName, String msg) {
		w(className, methodName, NO_LINE, msg);
	}

	/**
	 * 记录warning日志
	 */
	public static void w(String className, String methodName, int lineNumber, String msg) {
		instance.enqueue(3, 1, className, methodName, lineNumber, msg, null, false);
	}

	/**
	 * The empty-message check runs on the caller's thread; the event itself is built on the
	 * executor thread.
	 */
	void enqueue(final int type, final int category, final String classname, final String methodname, final int lineNumber, final String msg, final String simpleStackTrace, final boolean critical) {
		// 类别1的日志没有内容时不记录
		if (category == 1 && TextUtils.isEmpty(msg)) {
			return;
		}
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
			    try{
                    LogEvent event = new LogEvent(type, category, classname, methodname, lineNumber, msg, simpleStackTrace, critical);
                    // Events run before the flush task are held and those run after it dispatch
                    // directly; both paths run on the one executor thread.
                    if (!appenderReady) {
                        pendingEvents.add(event);
                    } else {
                        dispatchEvent(event);
                    }
			    }catch(Throwable t){
			        t.printStackTrace();
			    }
			}
		});
	}

	void dispatchEvent(LogEvent event) {
		// With no appender or no formatter for the event, it is dropped without notice; otherwise
		// the formatter for its type is set on the appender just before appending.
		LogAppender appender = appenderProvider.getAppender(logContext, event);
		if (appender != null) {
			LogFormatter formatter = formatterProvider.get(event.getLogType());
			if (formatter != null) {
				appender.setFormatter(formatter);
				appender.append(logContext, event);
			}
		}
	}

	/**
	 * Reads the config (a properties file at configPath, else the resource of that name shipped
	 * with the code), readies the context, then replays the queued events.
	 */
	void loadConfig(String configPath) throws IOException {
		// A file at configPath wins; otherwise the name is looked up as a class-loader resource,
		// and a missing resource becomes FileNotFoundException.
		InputStream in = new File(configPath).isFile() ? new FileInputStream(configPath)
				: Logger.class.getClassLoader().getResourceAsStream(configPath);
		if (in == null) {
			throw new FileNotFoundException(configPath);
		}
		Properties props = new Properties();
		try {
			props.load(in);
		} finally {
			in.close();
		}
		// The context is initialised before the flush task is queued, and that task runs after
		// every enqueue() task already submitted, so held events are replayed against the
		// configured context.
		logContext.init(props, new CommonSystemProxy());
		executor.execute(new LogFlushTask(this));
	}

	/**
	 * Each getter reads the CommonVars field at call time, so values set after loadConfig() are
	 * still seen.
	 */
	static class CommonSystemProxy implements LogContext.SystemProxy {

		@Override
		public String getBizId() {
			return CommonVars.GAME_BIZ_ID;
		}

		@Override
		public String getChannelId() {
			return CommonVars.CHANNEL_ID;
		}

		// SDK版本号
		@Override
		public String getSDKVersion() {
			return CommonVars.SDK_VERSION;
		}

		@Override
		public String getGameId() {
			return CommonVars.GAME_ID ;
		}

		@Override
		public String getGameSDKVersion() {
			return CommonVars.GAME_SDK_VER;
		}

		// 手机IMEI
		@Override
		public String getIMEI() {
			return CommonVars.EQUIPMENT_IMEI;
		}

		// 手机IMSI
		@Override
		public String getIMSI() {
			return CommonVars.PHONE_IMSI;
		}

		// 手机MAC地址
		@Override
		public String getMac() {
			return CommonVars.EQUIPMENT_MAC;
		}

	    @Override
	    public String getModel() {
	        return CommonVars.EQUIPMENT_MODEL;
	    }

	    @Override
	    public String getNetworkType() {
	        return CommonVars.NETWORK_TYPE ;
	    }

        @Override
        public String getOSName() {
            return CommonVars.EQUIPMENT_OS_NAME;
        }

        @Override
        public String getOSVersion() {
            return CommonVars.EQUIPMENT_OS;
        }

		@Override
		public String getPhoneNumber() {
			return CommonVars.PHONE_NUMBER;
		}
		
		@Override
		public String getSimOperator() {
			return CommonVars.SIM_OPERATOR;
		}

		@Override
		public String getUserId() {
			return CommonVars.USER_ID;
		}

		@Override
		public long getLeftExternalStorage() {
			// StorageUtil measures free storage on each call; the value is not cached.
			return StorageUtil.getExternalStorageAvaliableSize(CommonVars.context);
		}

		@Override
		public long getLeftInternalStorage() {
			return StorageUtil.getInternalStorageAvaliableSize(CommonVars.context);
		}

		@Override
		public Context getContext() {
			return CommonVars.context;
		}

	}
}

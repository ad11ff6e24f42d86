/*
 * Replays events held before the config loaded, in order, then clears them so later events
 * dispatch directly.
 */
package cn.uc.paysdk.log;

class LogFlushTask implements Runnable {
	
	final Logger logger;
	
	LogFlushTask(Logger logger) {
		this.logger = logger;
	}
	
	@Override
	public void run() {	
		try{
			for (LogEvent event : logger.pendingEvents) {
				logger.dispatchEvent(event);
			}			
			logger.pendingEvents.clear();
			logger.appenderReady = true;			
		}catch(Throwable t){
		    t.printStackTrace();
		}
	}
}

package com.eltarix.usagelog;

import android.os.Build;

import com.lannerex.api.AxLog;
import com.lannerex.api.AxPluginContext;
import com.lannerex.api.AxRuntimeContext;
import com.lannerex.api.DefaultAxPlugin;
import com.velrifen.android.usage.logger.NWAppUsageLogger;

import org.apache.commons.logging.Log;

/**
 *  LanneRex UsageLog Plugin 
 */
public class UsagePlugin extends DefaultAxPlugin {

	private static final Log L = AxLog.getLog(UsagePlugin.class);	
	
	private AxRuntimeContext runtimeContext;
	private NWAppUsageLogger logger; 
	
	@Override
	public void activate(AxRuntimeContext runtimeContext) {
		this.runtimeContext = runtimeContext;
		// init must run before fireUsageLog, otherwise the app name and device id are still null.
		logger = NWAppUsageLogger.getInstance();
	}
	
	@Override
	public void deactivate(AxRuntimeContext runtimeContext) {
		this.runtimeContext = null;
		// This also drops the shared singleton, so the next activate gets a fresh logger with the
		// default URL.
		logger.clear();
		logger = null;
	}
	
	/**
	 * Set the appName , loggerWithUsageWebUrl, xtLId of all logs fired from application.<BR>
	 * 애플리케이션으로부터 발생하는 모든 로그에 공통으로 들어가는 appName, loggerWithUsageWebUrl를 세팅한다.
	 * The values of loggerWithUsageWebUrl must be configured to connect to internal Log Server. and xtLid value is not mandatory
	 * @ kind: function
	 * @ name: init 
	 * @ param: String appName, String ( loggerWithUsageWebUrl and xtLid can be null)
	 * @ return: none
	 */
	public void init(AxPluginContext pic) {
		String  appName = pic.getParamAsString(0);		
		String  loggerWithUsageWebUrl = pic.getParamAsString(1 , null);
		String  xtLId = pic.getParamAsString(2, null);
		if(loggerWithUsageWebUrl != null){
			// Without a URL the logger keeps its default endpoint and only the app name and device
			// id are set.
			logger.init(loggerWithUsageWebUrl,  appName, runtimeContext.getActivity());
		}else{
			logger.init(appName, runtimeContext.getActivity());	
		}
		
		// When absent, the previous value stays, which is "" on a fresh logger.
		if(xtLId != null)
			logger.setXtLid(xtLId);
	
		pic.sendResult();
	}
	
	/**
	* Make and issue Log to internal Log server from application.<BR>
	* 애플리케이션에서 내부 운영서버의 로그정보를 수집한다.
	* 
	* The followings are example code for call this method on Javascript<BR>
		ax.request( "usagelog" , "fireUsageLog", "Page이름", "Action", "CategoryId" );<br> 
	* The following is example Javascript code that calls this method<br>
		ax.request( "usagelog" , "fireUsageLog", "Page이름", "Action", "CategoryId" );<br> 
	* 
	* @ kind: method
	* @ name: fireUsageLog 
	* @ param: String eventType, String eventDesc, String categoryId
	* @ return: none
	 */	
	public void fireUsageLog(AxPluginContext pic) {
		String  eventType = pic.getParamAsString(0);		
		String  eventDesc = pic.getParamAsString(1 , null);
		String  categoryId = pic.getParamAsString(2, null);
		// A missing description is concatenated as the text "null", so the logger receives
		// "model|release|null" rather than null.
		eventDesc = android.os.Build.MODEL + "|" + android.os.Build.VERSION.RELEASE + "|" + eventDesc;
		logger.fireUsageLog(eventType, eventDesc, categoryId);
		pic.sendResult();
	}
}

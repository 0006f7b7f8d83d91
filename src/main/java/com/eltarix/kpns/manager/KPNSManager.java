/*
 * Bootstraps a device for push delivery. It first moves a device ID left by older installs into
 * current storage, then either reuses a saved device ID, host and port or fetches new ones from a
 * registration server over an HTTP POST, and finally opens a Netty TCP connection to that push
 * server. All persistent values live in the "KPNS_105" SharedPreferences file through
 * prefereceInfoControl. The resolved values are published in KPNSConfig's static did, host and
 * port, which openNetwork reads, so setDRSInfo must succeed before openNetwork is called. The
 * handler taken from the connected pipeline is kept in one static field that the close, keep-alive
 * and status methods share.
 */
package com.eltarix.kpns.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.eltarix.kpns.manager.util.KPNSAesUtil;
import com.eltarix.kpns.manager.util.KPNSLog;
import com.eltarix.kpns.manager.util.KPNSUtil;
import com.eltarix.kpns.netty.KPNSClientHandler;
import com.eltarix.kpns.netty.KPNSClientPipelineFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.FixedReceiveBufferSizePredictorFactory;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * KPNS 서비스를 위한 함수를 모아놓은 클래스.
 *
 */
public class KPNSManager {

	public static final String KEY_NAME_APP_ID = "app_id";
	public static final String KEY_NAME_AES_KEY = "aes_key";
	public static final String KEY_NAME_VERSION = "version";
	public static final String KEY_NAME_RETURN_TYPE = "return_type";
	public static final String KEY_NAME_IS_DEBUG = "is_debug";
	public static final String KEY_NAME_SERVERTYPE = "server_type";
	
	private static final String PREFERENCE_KEY_PPS_HOST = "PPSHost";
	private static final String PREFERENCE_KEY_PPS_PORT = "PPSPort";
	
	public static final String PREFERENCE_KEY_TEMP_DEVICEID = "TempDeviceId";
	public static final String PREFERENCE_KEY_DRS_RESULT = "DRSConResult";

	/**
	 * Sentinel that prefereceInfoControl returns for an absent key; callers compare against it to
	 * detect missing values, and the migration flags rely on it too.
	 */
	public static final String PREFERENCE_DEFALUT_VALUE = "NotExist";
	/**
	 * "KPNS" is the older preferences file, read only during migration; "KPNS_105" holds every
	 * value this class writes.
	 */
	public static final String PREFERENCE_PRE_KPNS_NAME = "KPNS";
	public static final String PREFERENCE_KPNS_NAME = "KPNS_105";
	public static final String PREFERENCE_KEY_SWITCH = "switch";
	public static final String PREFERENCE_KEY_DEVICE_ID = "DeviceID";
	public static final String PREFERENCE_KEY_PRE_DEVICE_ID = "PreDeviceID";
	
	/**
	 * Only the presence of these flags matters: each reads as the sentinel until its migration
	 * runs, after which it is written as "false".
	 */
	private static final String PREFERENCE_KEY_FLAG_KPNS_104 = "isKPNS104Used";
	private static final String PREFERENCE_KEY_FLAG_KPNS_105 = "isKPNS105Used";

	/**
	 * 2 MiB, used both for the fixed receive-buffer prediction and for the socket send buffer.
	 */
	private static final int BOOTSTRAP_BUFFER_SIZE = 2 * 1024 * 1024;
	private static final int BOOTSTRAP_CONNECTION_TIMEOUT = 20000; 
    /**
     * Set by openNetwork and read by closeNetwork, sendAlive, isConnected and getChannel; it is
     * null until the first connect.
     */
    private static KPNSClientHandler handler;
	
    public static String tempLog;
    
	/**
	 * PPS 서버에 접속 후 DRS로부터 DeviceID와 PPS 접속 정보(호스트, 포트번호)를 받아오고
	 * 그 결과를 SharedPreferences에 저장시켜주는 메소드.
	 * 
	 * @param context 서비스 컨텍스트 올 수 있다.
	 * @param checkSavedData SharedPreferences에 타당한 데이터가 저장되어있는지에 대한 여부
	 * @return 0 - 성공, 1 - 실패
	 * @throws IOException 
	 */
	@SuppressWarnings("resource")
	public static int setDRSInfo(Context context, boolean checkSavedData) throws IOException {
		
		// Collects a previous device ID from either migration source; if neither gives a valid
		// one, it falls back to the stored PreDeviceID further down.
		String preDeviceID = null;
		boolean isKPNS104Used = false;
		
		/*
		 * KPNS 전 버전 데이터를 잘 옮겨주기 위한 로직 시작
		 */
		isKPNS104Used = PREFERENCE_DEFALUT_VALUE.equals(savePreferenceVaildInfo(context, null, PREFERENCE_KEY_FLAG_KPNS_104));
		
		// True only while the 1.0.4 flag key is absent, so the file migration runs at most once:
		// the flag is written at the end whether or not the file existed.
		if (isKPNS104Used) {
			String preDeviceIdName = "kpns_register.txt";
			String fullPath = context.getFilesDir().getAbsolutePath();
			File file = new File(fullPath + "/" + preDeviceIdName);
			
			if (file.exists()) {		
				FileInputStream inputStream = null;
				BufferedReader reader = null;
				try {									
					inputStream = context.openFileInput(preDeviceIdName);
					reader = new BufferedReader(new InputStreamReader(inputStream));
					
					// Only the first line is taken as the old ID, and it is stored as PreDeviceID
					// only when it passes validation.
					preDeviceID = reader.readLine();
					
					if (KPNSUtil.checkDeviceIdValidation(preDeviceID))
						prefereceInfoControl(context, PREFERENCE_KEY_PRE_DEVICE_ID, preDeviceID, true);
					
					
				} catch (Exception exception) {
				} finally {
					if (inputStream != null)
						inputStream.close();
					if (reader != null)
						reader.close();
					
					// Deleting inside finally removes the file even when reading failed, so a
					// broken file is not retried.
					if (file.delete()) KPNSLog.debug('i',"KPNS 1.0.4 file is deleted!!!!!!!!!!!!!!!!!!!!");
				}
				// Marking the 1.0.5 flag as well makes the SharedPreferences migration below skip,
				// so it cannot replace the ID just read from the file.
				prefereceInfoControl(context, PREFERENCE_KEY_FLAG_KPNS_105, "false", true);
			}
			prefereceInfoControl(context, PREFERENCE_KEY_FLAG_KPNS_104, "false", true);
		}
		
		boolean isKPNS105Used = false;		
		isKPNS105Used = PREFERENCE_DEFALUT_VALUE.equals(savePreferenceVaildInfo(context,null, PREFERENCE_KEY_FLAG_KPNS_105));
		
		// Same once-only pattern for the old "KPNS" file: its DeviceID is moved to PreDeviceID and
		// that file cleared only when the ID is valid, while the flag is set either way.
		if (isKPNS105Used) {
			SharedPreferences preDeviceIdSP = context.getSharedPreferences(PREFERENCE_PRE_KPNS_NAME, Context.MODE_PRIVATE);
			preDeviceID = preDeviceIdSP.getString(PREFERENCE_KEY_DEVICE_ID, PREFERENCE_DEFALUT_VALUE);
						
			if (KPNSUtil.checkDeviceIdValidation(preDeviceID)) {
				preDeviceIdSP.edit().clear().commit();
				prefereceInfoControl(context, PREFERENCE_KEY_PRE_DEVICE_ID, preDeviceID, true);
			} 			
			prefereceInfoControl(context, PREFERENCE_KEY_FLAG_KPNS_105, "false", true);
		}
		
		/*
		 * KPNS 전 버전 데이터를 잘 옮겨주기 위한 로직 끝
		 */
		
		if (!KPNSUtil.checkDeviceIdValidation(preDeviceID)) preDeviceID = savePreferenceVaildInfo(context, null, PREFERENCE_KEY_PRE_DEVICE_ID);
		
		// Holds the "NotExist" sentinel when no ID has been stored yet; that sentinel never equals
		// a did returned by the server.
		String savedDeviceID = savePreferenceVaildInfo(context, null, PREFERENCE_KEY_DEVICE_ID);
		
		// 이미 정보가 저장되었다면 그것을 사용하여 접속이 가능하도록 KPNSConfig의 did, host, port 값을 셋팅한다.
		if (!checkSavedData) {
			// The cache is used only if device ID and host exist and the port parses to non-zero;
			// otherwise the request below runs. Passing checkSavedData as true always forces the
			// request.
			String savedPPSHost = savePreferenceVaildInfo(context, null, PREFERENCE_KEY_PPS_HOST);
			String savedPPSPort = savePreferenceVaildInfo(context, null, PREFERENCE_KEY_PPS_PORT);
			
			int port = 0;
			if (savedPPSPort.equals(PREFERENCE_DEFALUT_VALUE)) {
				port = 0;
			} else {
				port = Integer.parseInt(savedPPSPort);
			}
			
			if (!savedDeviceID.equals(PREFERENCE_DEFALUT_VALUE) && !savedPPSHost.equals(PREFERENCE_DEFALUT_VALUE) && port != 0) {
				KPNSLog.debug('i', "저장된 PPS 정보로 접속됨.");
				KPNSConfig.did = savedDeviceID;
				KPNSConfig.host = savedPPSHost;
				KPNSConfig.port = port;
				KPNSLog.debug('i', "did -> " + KPNSConfig.did);
				KPNSLog.debug('i', "host -> " + KPNSConfig.host);
				KPNSLog.debug('i', "port -> " + KPNSConfig.port);
				KPNSLog.debug('i', "packageName -> " + context.getPackageName());
				
				return 0;
			}
		}
		
		// Computed once and kept in KPNSConfig. '+' is replaced by %2B because the body is sent
		// form-urlencoded, where a bare '+' decodes as a space.
		if ("".equals(KPNSConfig.dfid) || KPNSConfig.dfid == null) {
			KPNSConfig.dfid = KPNSAesUtil.getAESEncrypt(context, KPNSUtil.getDeviceId(context)).replace("+", "%2B");
		}
		
		// DRS 서버에 접속하여 PPS 정보를 얻어온다.
		int serverType = KPNSConfig.serverType;
		String appId = KPNSConfig.appId;		
		String requestURL = KPNSServerInfo.getDeviceIDURL(serverType);

		StringBuilder params = new StringBuilder();
		params.append("dfid=").append(KPNSConfig.dfid);
		params.append("&appid=").append(appId);
		
		// ppsid is added only when it can be derived from the saved ID.
		String ppsId = getPPSID(savedDeviceID);
		
		if (KPNSUtil.checkStringValidation(ppsId)) {
			KPNSLog.debug('i', "ppsId = " + ppsId);
			params.append("&ppsid=").append(ppsId);
		}
		
		String tempDevcieID = "";
		
		// With a valid previous ID, pdt is always sent but left empty when it equals the saved ID;
		// for example, saved X and previous X give "&pdt=".
		if (KPNSUtil.checkDeviceIdValidation(preDeviceID)) {	
			if (!savedDeviceID.equals(preDeviceID)) {
				tempDevcieID = KPNSAesUtil.getAESEncrypt(context, preDeviceID).replace("+", "%2B");
			}
			params.append("&pdt=").append(tempDevcieID);
		}
		
		String param = params.toString();
		
		KPNSLog.debug('i', "get Device ID URL is\n" + requestURL + "?"+ param);		
		KPNSLog.debug('i', "DRS network connecting");		
		// A null reply (non-200 status, 408 retries exhausted, or empty body) makes the method
		// return 1; network errors propagate as IOException.
		String drsInfo = httpURLConnection(context, requestURL, param);
		KPNSLog.debug('d', "drsInfo = " + drsInfo);
				
		String did;
		String host;
		int port;

		if (drsInfo != null) {
			try {
				JSONObject json = new JSONObject(drsInfo);
					// Expects {"result":..,"ppsInfo":{"did":..,"host":..,"port":..}}; a missing
					// key throws JSONException, which is caught below and returns 1. The result
					// must read as the text "0".
					String result = json.getString("result");
					KPNSLog.debug('w', "DRS result Code : " + result);
					
					if (!String.valueOf(0).equals(result)) {
						return 1;
					}
					
					JSONObject ppsInfo = json.getJSONObject("ppsInfo");
					did = ppsInfo.getString("did");
					host = ppsInfo.getString("host");
					port = ppsInfo.getInt("port");

				if (did.equals("") || host.equals("") || port == 0) {
					KPNSLog.debug('w', "Parse Error Result : " + did + " / " + host + " / " + port);
					return 1;
				}				
		    } catch (JSONException exception) {
		    	KPNSLog.debug('e', "setDRSInfo() -> " + exception.getMessage());
		    	return 1;
		    }
		} else {
			return 1;
		}
		
		// PPS 접속 정보를 SharedPreferences에 저장한다.
		KPNSConfig.did = savePreferenceVaildInfo(context, did, PREFERENCE_KEY_DEVICE_ID);
		// Each call writes only when the stored value differs and returns the new value, so
		// KPNSConfig and storage stay in step.
		KPNSConfig.host = savePreferenceVaildInfo(context, host, PREFERENCE_KEY_PPS_HOST);
		String temp = savePreferenceVaildInfo(context, String.valueOf(port), PREFERENCE_KEY_PPS_PORT);
		KPNSConfig.port = temp.equals("") ? 0 : Integer.parseInt(temp);
		
		// On a new ID, the old saved one becomes PreDeviceID (the sentinel on first registration).
		// A broadcast limited to this package's category and to receivers holding the
		// package-scoped permission carries the new did and preDeviceID.
		if (!KPNSConfig.did.equals(savedDeviceID)) {
			prefereceInfoControl(context, PREFERENCE_KEY_PRE_DEVICE_ID, savedDeviceID, true);
			Intent intent = new Intent();
	    	intent.setAction("com.eltarix.kpns.receiver.intent.RECEIVE_DEVICEID");
	    	intent.addCategory(context.getPackageName());
	    	intent.putExtra("did", KPNSConfig.did);
	    	intent.putExtra("pre_did", preDeviceID);
	    	context.sendBroadcast(intent,context.getPackageName() + ".permission.KPNS_DEVICEID");
		}
		
		KPNSLog.debug('i', "did -> " + KPNSConfig.did);
		KPNSLog.debug('i', "host -> " + KPNSConfig.host);
		KPNSLog.debug('i', "port -> " + KPNSConfig.port);
		KPNSLog.debug('i', "packageName -> " + context.getPackageName());
				
		return 0;
	}
	
	/**
	 * Returns the text from index 32 onward of a valid saved ID; a 40-character ID gives its last
	 * 8 characters. A shorter string throws, the exception is swallowed, and null means ppsid is
	 * omitted.
	 */
	private static String getPPSID(String savedDeviceToken) {
		String resultString = null;
		try {
				if (KPNSUtil.checkDeviceIdValidation(savedDeviceToken)) {
					resultString = savedDeviceToken.substring(32);
				}
		} catch(Exception e) {
			e.getMessage();
		}
		return resultString;
	}

	/**
	 * Works as a getter when info is null, returning the stored value or the sentinel. With
	 * non-null info it writes only on a difference and returns info.
	 */
	public static String savePreferenceVaildInfo(Context context, String info, String key) {
		String savedInfo = prefereceInfoControl(context, key, info, false);
	
		if (info != null) {
			if (info.equals(savedInfo)) {
				KPNSLog.debug('i', "already exist same info so not saved");
			} else if ("".equals(savedInfo) || savedInfo.equals(info) == false) {
				KPNSLog.debug('w', "Saved info and info are not equal");
				savedInfo = prefereceInfoControl(context, key, info, true);				
			}
		}
		 
		return savedInfo;
	}
	
	/**
	 * The write path commits synchronously and returns info even if commit reports false; the read
	 * path returns the sentinel for an absent key.
	 */
	private static String prefereceInfoControl(Context context, String key, String info, boolean isSetvalue) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_KPNS_NAME, Context.MODE_PRIVATE);
		String savedValue;
		 
		if (isSetvalue) {
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(key, info);			
			boolean result = editor.commit();
			KPNSLog.debug('d', "prefereceInfoControl result = " + result);
			savedValue = info;
		} else {
			savedValue = preference.getString(key, PREFERENCE_DEFALUT_VALUE);
		}
		
		return savedValue;
	}	

	/**
	 * PPS 서버에 접속시켜주는 메소드. 
	 * 가장 기본적인 접속 방법을 사용하였지만 buffer size, connection timeout 등을 조절해주는 것이
	 * 추후 튜닝에 좋을 것 같다.
	 * 
	 * @param context 서비스 컨텍스트가 올 수 있다.
	 */
    public static void openNetwork(Context context) {
        // Each call builds a new bootstrap with its own boss and worker cached thread pools.
        ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setOption("tcpNoDelay", true);
        bootstrap.setOption("connectTimeoutMillis", BOOTSTRAP_CONNECTION_TIMEOUT);
        bootstrap.setOption("keepAlive", true);
        bootstrap.setOption("receiveBufferSizePredictorFactory",
                new FixedReceiveBufferSizePredictorFactory(BOOTSTRAP_BUFFER_SIZE));
        bootstrap.setOption("sendBufferSize", BOOTSTRAP_BUFFER_SIZE);
        bootstrap.setPipelineFactory(new KPNSClientPipelineFactory(context, bootstrap));
        
        KPNSLog.debug('d', "KPNSConfig.host = " + KPNSConfig.host + ", KPNSConfig.port = " + KPNSConfig.port);
 
        // Host and port come from KPNSConfig, so setDRSInfo must have filled them; the connect
        // attempt times out after 20 s.
        ChannelFuture cf = bootstrap.connect(new InetSocketAddress(KPNSConfig.host, KPNSConfig.port));
        // Blocks the caller until the attempt finishes, whether it succeeded or not, then replaces
        // the shared handler with the one from this channel's pipeline.
        handler = cf.awaitUninterruptibly().getChannel().getPipeline().get(KPNSClientHandler.class);
    }

    /**
     * 서버와의 접속을 해제해주는 메소드
     */
    public static void closeNetwork() {
    	// Does nothing before openNetwork has run.
    	if (handler != null)
    		handler.closeNetwork();
    }
	
    /**
     * 서버와의 접속이 종료되지 않도록 keep alive 메시지를 보내주는 메소드
     */
	public static void sendAlive() { 
		if (handler != null)
			handler.sendAlive();
    }
	
	/**
	 * 현재 서버와 접속되어있는지에 대한 여부를 알려주는 메소드
	 * 
	 * @return 접속되어있으면 true, 아니면 false
	 */
	public static boolean isConnected() {
		boolean isConnected = false;
		try {
			if(handler != null) {
				// The handler's channel may still be null; the resulting NullPointerException is
				// caught and reported as not connected.
				isConnected = handler.getChannel().isConnected();
		    } else {
		    	isConnected=false;
		    }
		} catch(NullPointerException e){
			isConnected=false;
		}
		
		return isConnected;
	}
	
	/**
	 * 서버와 연결된 채널을 리턴시켜주는 메소드
	 * 
	 * @return 채널
	 */
	public static Channel getChannel() {
		Channel channel = null;
		try{
			if(handler != null) {
				channel = handler.getChannel();				
		    }
		} catch(NullPointerException e){
			channel = null;
		}
		
		return channel;		
	}

    /**
     * 인자로 넘어온 URL과 파라메터를 이용하여 HTTP의 POST 방식으로 서버에 접속하고 
     * 결과를 받아온 메소드.
     * 
     * @param context 서비스 컨텍스트가 올 수 있다.
     * @param address HTTP 요청 URL
     * @param params 전송할 패러메터 
     * @return 접속의 결과 값. 실패하였을 경우 null을 리턴한다.
     * @throws IOException
     */
	public static String httpURLConnection(Context context, String address, String params)
			throws IOException {
		URL url;
		HttpURLConnection httpURLCon = null;
		PrintWriter pw = null;
		BufferedReader br = null;
		
		int readTimeout = KPNSConfig.HTTP_READ_TIMEOUT;
		int connTimeout = KPNSConfig.HTTP_CONNECT_TIMEOUT;
		// Sets the total number of attempts; if it is zero, no request is made and null is
		// returned.
		int retryCount = KPNSConfig.NETWORK_RETRY_TIMES;
		
		String result = null;

		for (int i = 0; i < retryCount; i++) {
			try {
				url = new URL(address);
				httpURLCon = (HttpURLConnection) url.openConnection();
				httpURLCon.setReadTimeout(readTimeout);
				httpURLCon.setConnectTimeout(connTimeout);
				httpURLCon.setDefaultUseCaches(false);
				httpURLCon.setDoInput(true);
				httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("POST");
				// The body is written as given, so callers must URL-encode values themselves, as
				// setDRSInfo does for '+'.
				httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
				
				pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(params);
				pw.flush();
				
				int responseCode = httpURLCon.getResponseCode();
				KPNSLog.debug('d', "httpURLCon.getResponseCode() = " + responseCode);
				
				if (responseCode == HttpURLConnection.HTTP_OK) { 
					br = new BufferedReader(new InputStreamReader(
							httpURLCon.getInputStream(), "UTF-8"));
					
					StringBuilder buff = new StringBuilder();
					String line;
					
					// readLine drops line breaks, so a multi-line body is joined without
					// separators.
					while ((line = br.readLine()) != null) {
						buff.append(line);
					}
					result = buff.toString();
					
					break;
				} else if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
					// 408 is the only status that retries. Resources are closed and nulled so
					// finally finds nothing left, and the next attempt starts at once with no
					// delay.
					if (pw != null) {
						pw.close();
						pw = null;
					}
					if (br != null) {
						br.close();
						br = null;
					}
					if (httpURLCon != null) {
						httpURLCon.disconnect();
						httpURLCon = null;
					}
				} else {
					// Any other status ends the loop with result still null.
					if (pw != null)
						pw.close();
					if (br != null)
						br.close();
					if (httpURLCon != null) {
						httpURLCon.disconnect();
					}
					
					break;
				}
			} catch (IOException e) {
				KPNSLog.debug('e', "httpURLConnection() -> " + e.getMessage());
				
				// With no active network, the method aborts at once with a new IOException and
				// makes no further attempts.
				if (!KPNSUtil.checkActiveNetwork(context)) {
					throw new IOException("Network not available!");
				} else if (e instanceof SocketTimeoutException) {
					// After a socket timeout it waits 5 s and retries; the last attempt rethrows.
					// With 3 attempts that all time out, it waits three times and then throws.
					try {
						Thread.sleep(5000);
					} catch (InterruptedException exception) {
						KPNSLog.debug('e', exception.getMessage());
					}
					
					if (i == (retryCount - 1)) {
						throw e;
					}
				} else {
					throw e;
				}
			} finally {
				// Runs after every attempt, including the one that breaks out of the loop.
				try {
					if (pw != null)
						pw.close();
					if (br != null)
						br.close();
					if (httpURLCon != null) {
						httpURLCon.disconnect();
					}
				} catch (IOException e) {
					KPNSLog.debug('e', e.getMessage());
				}
			}
		}
		
		// An empty body counts as failure, the same as no response.
		if ("".equals(result)) result = null; 
		
		KPNSLog.debug('e', "server response values = " + result);
		
		return result;
	}
	
	/**
	 * Returns 0 for no failures; otherwise (1000..2000) × firstDelay × 2^(numFailed−1) ms. For
	 * example, numFailed 3, firstDelay 30 and randomGap 500 give 1500 × 30 × 4 = 180000 ms.
	 */
	public static long restartTime(int numFailed, int firstDelay) {
		long restart;
		if (numFailed == 0) {
			restart = 0;
		} else {
			// Seeded from uptime; nextInt(1001) yields 0 to 1000 inclusive, which spreads out
			// clients that failed at the same moment.
			int randomGap = new Random(SystemClock.uptimeMillis()).nextInt(1001);
			
			// 실패 횟수에 따라 대기 시간을 두 배씩 늘린다.
			restart = (randomGap + 1000 )* firstDelay * (1 << (numFailed - 1));			
			KPNSLog.debug('d', "NetworkRetry gap = " + restart + "(ms)");
		}
		
		return restart;
	}
	
	@SuppressWarnings("static-access")
	public static void commonThreadSleep(int count, int gap) {
		try {
			// A gap of -1 selects the default 30; for example, count 1 sleeps 30000 to 60000 ms.
			// Any exception, including interruption, is only logged.
			Thread.currentThread().sleep(restartTime(count,(gap == -1 ? 30 : gap)));
		} catch (Exception e) {
			KPNSLog.debug('e', e.getMessage());
		}
	}

}

/*
 * Handles a Netty client connection to the push server and drives its life cycle. On connect it
 * sends a registration request and schedules a clearing of the dedup list 30 seconds later; on
 * close it schedules a service restart whose delay depends on a retry counter that exceptions
 * raise and a successful connect resets. Incoming push requests are acknowledged when the server
 * asks for a reply, deduplicated by transaction id and broadcast to the named package.
 * Registration and keep-alive responses update registerCon and KPNSConfig.transId, which sendAlive
 * relies on. The retry counter, dedup list and timers are static and shared by every instance.
 */
package com.eltarix.kpns.netty;

import android.content.Context;
import android.content.Intent;

import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.KC2DM;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.MsgType;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.TransType;
import com.eltarix.kpns.manager.KPNSConfig;
import com.eltarix.kpns.manager.KPNSManager;
import com.eltarix.kpns.manager.util.KPNSLog;
import com.eltarix.kpns.manager.util.KPNSUtil;
import com.eltarix.kpns.service.KPNSMessageService;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

public class KPNSClientHandler extends SimpleChannelHandler {

    /**
     * Null until channelOpen runs, and every send method dereferences it; volatile so the value
     * set on the I/O thread is visible to callers on other threads.
     */
    private volatile Channel channel;
    private final ClientBootstrap bootstrap;
    /**
     * messageReceived offers each incoming message here and then takes one back.
     */
    private final BlockingQueue<KC2DM> answer = new LinkedBlockingQueue<KC2DM>();
    /**
     * Result code of the last eRegisterCon response; it starts at 0, which equals
     * SERVER_RESPONSE_SUCCESS.
     */
    private int registerCon;
    private Context context;

    /**
     * Reset to 0 on connect, increased once per handled exception, and passed to
     * KPNSManager.restartTime to compute the reconnect delay.
     */
    private static int retryPPSConnection = 0;
    /**
     * Transaction ids, as strings, of pushes already broadcast; synchronized because the clear
     * timer's thread empties it while the I/O thread reads and adds.
     */
    private static List<String> recentTransactionIds = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Each timer field holds at most one pending timer, because any earlier one is cancelled
     * before a new one is scheduled.
     */
    private static Timer clearTimer = null;
    private static Timer reConnectTimer = null;

    public KPNSClientHandler(final Context context, final ClientBootstrap bootstrap) {
        this.context = context;
        this.bootstrap = bootstrap;
    }

    @Override
    public void handleUpstream(final ChannelHandlerContext ctx, final ChannelEvent e) throws Exception {
    	super.handleUpstream(ctx, e);
    }

	@Override
    public void channelOpen(final ChannelHandlerContext ctx, final ChannelStateEvent e) throws Exception {
        // Stored before channelConnected runs, because sendRegisterCon writes to this field.
        channel = e.getChannel();
		super.channelOpen(ctx, e);
        
    	if (KPNSConfig.isDebug) {
	        StringBuilder sb = new StringBuilder();
	        sb.append("Channel OPEN").append("\n")
	        	.append(KPNSConfig.did).append("\n")
	        	.append(KPNSConfig.host).append(":").append(KPNSConfig.port).append("\n")
	        	.append("channelOpen() -> ").append(e.toString()).append("\n\n");
	        
	        // Open and disconnect restart the debug log with an assignment, while connect and
	        // close append to it, so each broadcast carries the events since the last restart.
	        KPNSManager.tempLog = sb.toString();
    		sendBoradCastingPPSResult(KPNSManager.tempLog);
    	}
    	KPNSLog.debug('i', "channelOpen() -> " + e.toString());
    }

    @Override
    public void channelConnected(final ChannelHandlerContext ctx, final ChannelStateEvent e) throws Exception {
    	super.channelConnected(ctx, e);
    	if (KPNSConfig.isDebug) {
        	Date currentTime = new Date();
        	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd, HH:mm:ss.SSS");

        	StringBuilder sb = new StringBuilder();
        	sb.append("CONNECTION SUCCESS").append("\n")
        		.append(formatter.format(currentTime)).append("@").append("channelConnected()").append(" -> ").append(e.toString()).append("\n\n");
        	KPNSManager.tempLog += sb.toString();
    		sendBoradCastingPPSResult(KPNSManager.tempLog);
    	}
    	KPNSLog.debug('i', "channelConnected() -> " + e.toString());
    	
    	// A successful connect means the next reconnect delay is computed from a count of 0.
    	retryPPSConnection = 0;
    	// Registration goes first; sendAlive writes nothing until a successful eRegisterCon result
    	// is stored.
    	sendRegisterCon();
    	
        // Forget the received transaction ids 30 seconds after connecting
        if (clearTimer != null) {
        	// Cancelling the earlier timer keeps a reconnect within 30 seconds from leaving two
        	// clear tasks pending.
        	clearTimer.cancel();
        	clearTimer = null;
        }
        // The local copy lets the task stop its own daemon timer thread and clear the static field
        // only if no newer timer has replaced it.
        final Timer timer = clearTimer = new Timer(true);
        clearTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				KPNSLog.debug('d', "KPNS recentTransactionIds clear");
				recentTransactionIds.clear();
				timer.cancel();
				if (clearTimer == timer) clearTimer = null;
			}
        }, 1000 * 30);
    }

    @Override
    public void channelDisconnected(final ChannelHandlerContext ctx, final ChannelStateEvent e) {
    	if (KPNSConfig.isDebug) {
        	StringBuilder sb = new StringBuilder();
        	sb.append("DISCONNECTED").append("\n")
        		.append("channelDisconnected()").append(" -> ").append(e.toString()).append("\n");

        	KPNSManager.tempLog = sb.toString();
    		sendBoradCastingPPSResult(KPNSManager.tempLog);
    	}
    	KPNSLog.debug('i', "channelDisconnected() -> " + e.toString());
    }

    @Override
    public void channelClosed(final ChannelHandlerContext ctx, final ChannelStateEvent e) {

    	KPNSLog.debug('i', "channelClosed() call");
    	
    	if (KPNSConfig.isDebug) {
           	Date currentTime = new Date();
        	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd, HH:mm:ss.SSS");

        	StringBuilder sb = new StringBuilder();
        	sb.append("Channel CLOSED").append("\n")
        		.append(formatter.format(currentTime)).append("@").append("channelClosed()").append(" -> ").append(e.toString()).append("\n\n");

        	KPNSManager.tempLog += sb.toString();
        	sendBoradCastingPPSResult(KPNSManager.tempLog);
    	}
    	
    	// Every close, including the ones exceptionCaught triggers, passes through reconnect,
    	// which schedules nothing once closeNetwork has cleared isServiceAlive.
    	reconnect();
    }
    
	@Override
    public void exceptionCaught(final ChannelHandlerContext ctx, final ExceptionEvent e) {
		// A socket timeout, or a count above 2, is ignored while KPNSManager reports a connection;
		// otherwise the count restarts at 0, so with a count of 3 and no connection the next
		// exception leaves it at 1.
		if (e.getCause() instanceof SocketTimeoutException || retryPPSConnection > 2) {
			if (KPNSManager.isConnected())
				return;
			
			retryPPSConnection = 0;
		}
		
    	KPNSLog.debug('e', "exceptionCaught() -> " + e.toString());
		retryPPSConnection++;
		// Closing leads to channelClosed, which schedules the reconnect.
		ctx.getChannel().close();
    }
    
    public void closeNetwork() {
    	// Cleared before closing so that the reconnect which channelClosed triggers finds the
    	// service stopped and schedules no restart.
    	KPNSConfig.isServiceAlive = false;
    	KPNSLog.debug('i', "closeNetwork() call isServiceAlive = " + KPNSConfig.isServiceAlive);
    	
    	if (KPNSManager.isConnected()) {
    		channel.close();
    	}
    	// Netty 3 releases the bootstrap's external resources, such as its executors, after the
    	// channel is closed.
    	bootstrap.releaseExternalResources();
    }
    
    public Channel getChannel() {
    	return channel;
    }

	@Override
    public void messageReceived(final ChannelHandlerContext ctx, final MessageEvent e) {
        // LinkedBlockingQueue is unbounded, so the offer succeeds; take then removes the queue
        // head, which is this message unless another message was added first.
        final boolean offered = answer.offer((KC2DM) e.getMessage());
        assert offered;

        try {
			final KC2DM kc2dm = answer.take();
	        final TransType transType = kc2dm.getTranstype();
	        final MsgType msgType = kc2dm.getMsgtype();

	        KPNSLog.debug('i', "kc2dm.getTranstype() -> " + transType.toString());
	        KPNSLog.debug('i', "kc2dm.getMsgtype() -> " + msgType.toString());
	        switch (transType) {
	        case eRequest:
	        	switch (msgType) {
	        	case eSendPush:
            		int trans_id = kc2dm.getHeader().getTrans().getId();
            		String packageName = kc2dm.getBody().getPush().getPkgname();
            		String payload = kc2dm.getBody().getPush().getPayload();
                	
            		// The acknowledgement is sent before the dedup check, so a repeated push is
            		// acknowledged again but not broadcast again.
            		if (kc2dm.getBody().getPush().getMreply() == 1) {
                    	KPNSLog.debug('i', "reply send");
            			sendMreply(kc2dm);
            		} else {
                    	KPNSLog.debug('i', "reply don't send");
            		}
            		
            		// For example, a push with id 42 that arrives twice before the list is cleared
            		// is broadcast only once.
            		if (!recentTransactionIds.contains(String.valueOf(trans_id))) {
                		recentTransactionIds.add(String.valueOf(trans_id));
                		
                		Intent i = new Intent();
                		i.setAction("com.eltarix.kpns.receiver.intent.RECEIVE_MESSAGE");
                		i.addCategory(packageName);
                		i.putExtra("trans_id", trans_id);
                		i.putExtra("payload", payload);
                		// The category restricts delivery to the push's package, and receivers
                		// must hold this app's KPNS_MESSAGE permission.
                		context.sendBroadcast(i, context.getPackageName() + ".permission.KPNS_MESSAGE");
            		} else {
                    	KPNSLog.debug('w', "already notify to Client!!!");
            		}
            		KPNSLog.debug('i', "category <- " + packageName);
            		KPNSLog.debug('i', "trans_id <- " + trans_id);
            		KPNSLog.debug('i', "payload <- " + payload);
            		break;
            		
            	default:
            		break;
	        	}
	            break;
	            
	        case eResponse:
	        	switch (msgType) {
	        	case eRegisterCon:
            		// Kept so that sendAlive can check the registration succeeded.
            		registerCon = kc2dm.getBody().getResult();
                	if (registerCon == KPNSServerErrCode.SERVER_RESPONSE_SUCCESS) {
                    	KPNSLog.debug('i', "KC2DM Connect Success -> " + registerCon);
                	} else if (registerCon == KPNSServerErrCode.SERVER_RESPONSE_DATA_ERROR) {
                		KPNSLog.debug('e', "KC2DM eRegisterCon error = " + registerCon);

                		// A data error (204) restarts the message service instead of retrying
                		// registration here.
                		Intent serviceIntent = new Intent(context, KPNSMessageService.class);
                		serviceIntent.setAction(context.getPackageName() + ".kpns.START_SERVICE");
                		serviceIntent.putExtra("disconnceted_pps_server", true);
                		context.startService(serviceIntent);
                	} else {
                    	KPNSLog.debug('d', "KC2DM Connect Fail -> " + registerCon);
                	}
                	break;
                	
            	case eAlive:
                    if (kc2dm.getTranstype() == TransType.eResponse) {
                    	// The next keep-alive uses the server's id plus one: a response with id 7
                    	// makes the next sendAlive send 8.
                    	KPNSConfig.transId = kc2dm.getHeader().getTrans().getId();
                    	KPNSLog.debug('e', "Get transId <- " + KPNSConfig.transId);
                        KPNSConfig.transId += 1;

                		context.sendBroadcast(
                				new Intent()
                					.setAction("com.eltarix.kpns.receiver.intent.PPS_RESTART_UNREG_RECEIVED")
                					.addCategory(context.getPackageName())
                				, context.getPackageName() + ".permission.KPNS_MESSAGE"
                			);
                    }
                    break;
                    
                default:
                	break;
            }
        	
        	break;
        }
        } catch (InterruptedException ie) {
        	// When take is interrupted the message is dropped and only its stack frames are
        	// logged.
        	StackTraceElement[] elem = ie.getStackTrace();
        	for (int i =0; i<elem.length; i++) {
            	KPNSLog.debug('i', "messageReceived() -> " + elem[i]);
    		}
		}
    }
	
    public void reconnect() {
    	KPNSLog.debug('i', "reconnect() : isServiceAlive -> " + KPNSConfig.isServiceAlive);
    	
    	if (KPNSConfig.isServiceAlive) {

	        // Without an active network no restart is scheduled.
	        boolean result = KPNSUtil.checkActiveNetwork(context);
	        KPNSLog.debug('d', "Available network is exist = " + result);
			if (result) {
				KPNSLog.debug('d', "retryPPSConnection = " + retryPPSConnection + ", pps reconncet start");

				// Cancelling the earlier timer leaves one pending restart even after repeated
				// closes.
				if (reConnectTimer != null) {
                	reConnectTimer.cancel();
                	reConnectTimer = null;
                }

                final Timer timer = reConnectTimer = new Timer("reconnectTimer", true);
                // The delay comes from KPNSManager.restartTime, using the retry count and
                // KPNSConfig.RETRY_PPS_FIRST_DELAY.
                reConnectTimer.schedule(new TimerTask() {
					@Override
					public void run() {
			    		Intent serviceIntent = new Intent(context, KPNSMessageService.class);
			    		serviceIntent.setAction(context.getPackageName() + ".kpns.START_SERVICE");
			    		serviceIntent.putExtra("disconnceted_pps_server", true);
			    		context.startService(serviceIntent);

                    	timer.cancel();
                    	if (reConnectTimer == timer) reConnectTimer = null;
					}
                }, KPNSManager.restartTime(retryPPSConnection, KPNSConfig.RETRY_PPS_FIRST_DELAY));
			}
    	} else {
        	KPNSLog.debug('e', "reconnect() -> fail");
    	}
    }
	
    public void sendRegisterCon() {
    	final String token = KPNSManager.savePreferenceVaildInfo(context, null, "DeviceID");

  	  	// With an invalid device id the service is restarted and no registration request is
  	  	// written.
  	  	if (!KPNSUtil.checkDeviceIdValidation(token)) {
  	  		KPNSLog.debug('i', "KPNSMessageService calls again. <<<<<<<<<<<<<<<<<");

    		Intent serviceIntent = new Intent(context, KPNSMessageService.class);
    		serviceIntent.setAction(context.getPackageName() + ".kpns.START_SERVICE");
    		serviceIntent.putExtra("disconnceted_pps_server", true);
    		
    		context.startService(serviceIntent);
		} else {
			// A non-numeric appId makes parseInt throw NumberFormatException out of this method,
			// and so out of channelConnected.
			int appId = Integer.parseInt(KPNSConfig.appId);
			KPNSLog.debug('i', "sendRegisterCon() -> " + token + ", appId = " + appId);

	    	KC2DM kc2dm = GPBWrapper.setRegisterConForRequest(token, appId);
	        channel.write(kc2dm);
		}
    }

    public void sendAlive() {
		// Keep-alives are written only after a successful registration result, and they carry the
		// current KPNSConfig.transId.
		if (registerCon == KPNSServerErrCode.SERVER_RESPONSE_SUCCESS) {
	    	KC2DM kc2dm = GPBWrapper.setAliveForRequest(
	    			KPNSManager.savePreferenceVaildInfo(context, null, "DeviceID"), KPNSConfig.transId
	    		);
        	KPNSLog.debug('i', "sendAlive() -> trandId : " + KPNSConfig.transId);
	        channel.write(kc2dm);
		} else {
			KPNSLog.debug('w', "sendAlive() Fail -> registerCon : " + registerCon);
		}
    }
    
	public void sendMreply(final KC2DM kc2dm) {
		// The reply echoes the push with an empty payload and result 0.
		channel.write(GPBWrapper.setPushResultForResponse(kc2dm));
	}
	
	/**
	 * Sends the debug log to this app's own package, and only receivers holding the KPNS_MESSAGE
	 * permission get it.
	 */
	private void sendBoradCastingPPSResult(final String result) {
		Intent i = new Intent();
		i.setAction("com.eltarix.kpns.receiver.intent.PPS_RESULT_RECEIVED");
		i.addCategory(context.getPackageName());
		i.putExtra("result", result);
		context.sendBroadcast(i, context.getPackageName() + ".permission.KPNS_MESSAGE");
	}
}

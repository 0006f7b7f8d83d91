/*
 * Builds the KC2DM messages the client writes to the push server: a connection-registration
 * request, a keep-alive request, and a reply to a received push. Each static method composes
 * nested header and body builders and returns the finished message, and KPNSClientHandler writes
 * the result to its channel.
 */
package com.eltarix.kpns.netty;

import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.KC2DM;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.KC2DM.Body;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.KC2DM.Body.Param;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.KC2DM.Body.Push;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.KC2DM.Header;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.KC2DM.Header.Trans;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.MsgType;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.TransType;
import com.eltarix.kpns.manager.KPNSConfig;

public class GPBWrapper {

	/**
	 * The header carries only the device id and the body carries the app id in its push part plus
	 * KPNSConfig.heartBeatTime in its param; no transaction id is set.
	 */
	public static KC2DM setRegisterConForRequest(final String deviceID, final int appID) {
		KC2DM kc2dm = 
			KC2DM.newBuilder()
				.setMsgtype(MsgType.eRegisterCon)
				.setTranstype(TransType.eRequest)
				.setHeader(
						Header.newBuilder()
							.setDeviceid(deviceID)
				)
				.setBody(
						Body.newBuilder().setPush(Push.newBuilder().setAppid(appID))
							.setParam(Param.newBuilder().setI1(KPNSConfig.heartBeatTime))
				)
				.build();

		return kc2dm;
	}
	
	/**
	 * Only a header is built, holding the device id and the caller's transaction id; the message
	 * has no body.
	 */
	public static KC2DM setAliveForRequest(final String deviceID, final int transID) {
		KC2DM kc2dm = 
			KC2DM.newBuilder()
				.setMsgtype(MsgType.eAlive)
				.setTranstype(TransType.eRequest)
				.setHeader(
						Header.newBuilder()
							.setDeviceid(deviceID)
							.setTrans(
									Trans.newBuilder().setId(transID)
							)
				)
				.build();
		
		return kc2dm;
	}
	
	/**
	 * Starts from a copy of the received message, so the header and transaction id are kept; it
	 * then switches to eResponse, sets result 0 and empties the push payload so the content is not
	 * sent back.
	 */
	public static KC2DM setPushResultForResponse(final KC2DM receivedKC2DM) {
		KC2DM kc2dm = 
			KC2DM.newBuilder(receivedKC2DM)
				.setTranstype(TransType.eResponse)
				.setBody(
						Body.newBuilder(receivedKC2DM.getBody())
							.setResult(0)
							.setPush(
									Push.newBuilder(receivedKC2DM.getBody().getPush())
										.setPayload("")
							)
				)
				.build();
		
		return kc2dm;
	}
	
}

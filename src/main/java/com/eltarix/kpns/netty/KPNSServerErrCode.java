package com.eltarix.kpns.netty;

public class KPNSServerErrCode {

	/**
	 * SERVER_RESPONSE_DATA_ERROR : 이 결과를 받으면 클라이언트 내부적으로 KPNSMessageService가 다시 호출됨.
	 */
	public static final int SERVER_RESPONSE_SUCCESS = 0;
	public static final int SERVER_RESPONSE_DATA_ERROR = 204;
	public static final int SERVER_RESPONSE_FAIL = 1;
}

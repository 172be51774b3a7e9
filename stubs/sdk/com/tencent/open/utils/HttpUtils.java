// Stand-in for the QQ SDK (a share and sign-in service): the exceptions of its HTTP requests.
package com.tencent.open.utils;

public class HttpUtils {

	public static class NetworkUnavailableException extends Exception {
	}

	public static class HttpStatusException extends Exception {
	}
}

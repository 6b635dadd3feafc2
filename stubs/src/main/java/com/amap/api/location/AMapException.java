// Stand-in for AMap's location SDK: the error state of a position fix; error code 0 means the fix
// is usable.
package com.amap.api.location;

public class AMapException extends Exception {

	private final int errorCode;

	public AMapException(int errorCode) {
		super("AMap location error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}

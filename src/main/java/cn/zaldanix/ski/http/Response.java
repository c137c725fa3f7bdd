/*
 * Carries the outcome of an HTTP call as a code plus text; callers test isSuccess and read getData
 * for the body or the reason.
 */
package cn.zaldanix.ski.http;

/**
 * Result of an HTTP call: the code says how it ended, data holds the body or the failure text.
 */
public class Response {

	public enum ResponseCode {
		Succeed, Failed, Timeout, NetworkError, NotFound, InternalError
	}

	/**
	 * Starts as Failed, so a Response whose code is never set counts as unsuccessful.
	 */
	private ResponseCode responseCode = ResponseCode.Failed;
	private String data;

	public boolean isSuccess() {
		return responseCode == ResponseCode.Succeed;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public ResponseCode getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(ResponseCode responseCode) {
		this.responseCode = responseCode;
	}
}

/*
 * Holds a response's result in returnValue plus error details; error stays ERROR_NONE unless a
 * caller sets another code.
 */
package com.prirato.baseball.otto.response;

public class OttoResponse<T>
{
	public final static int ERROR_NONE = 0;
	public final static int ERROR_IO = 1;
	public final static int ERROR_PRIRATO = 2;

	public int error = ERROR_NONE;
	public String errorMessage;
	public Throwable throwable;
	public int httpStatusCode;

	public T returnValue;
}

/*
 * Describes a failed push request as a message, an HTTP status code that is 0 when no response
 * arrived, and an optional throwable. fromRetrofitResponse fills these from a non-successful
 * Retrofit response.
 */
package com.prirato.baseball.playpusher;

import android.text.TextUtils;
import android.util.Log;

import retrofit2.Response;

public class PlayPusherError
{
	private String _message;
	private int _statusCode;
	private Throwable _throwable;

	protected PlayPusherError()
	{
		_message = "PlayPusher is not available at this time.";
		_statusCode = 0;
		_throwable = null;
	}

	protected PlayPusherError(Throwable throwable)
	{
		// Logs only when PlayPusher was initialized in debug mode.
		if (PlayPusher.debug && throwable != null)
		{
			Log.e(PlayPusher.LOG_TAG, "Error: " + throwable.getMessage());
		}

		_message = "PlayPusher is not available at this time.";
		_statusCode = 0;
		_throwable = throwable;
	}

	static <T> PlayPusherError fromRetrofitResponse(Response<T> response)
	{
		PlayPusherError error = new PlayPusherError();

		// A Message header from the server replaces the default text; without one the default
		// stays.
		if (response != null && response.headers() != null && response.headers().get("Message") != null)
		{
			error._message = response.headers().get("Message");
		}

		if (response != null)
		{
			error._statusCode = response.code();
		}

		if (response != null && !TextUtils.isEmpty(response.message()))
		{
			// Wraps the HTTP reason phrase so callers can read it through throwable().
			error._throwable = new Exception(response.message());
		}

		return error;
	}

	public int code()
	{
		return _statusCode;
	}

	public String message()
	{
		return _message;
	}

	public Throwable throwable()
	{
		return _throwable;
	}
}

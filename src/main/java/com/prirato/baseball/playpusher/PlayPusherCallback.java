/*
 * Receives either a request's result or a PlayPusherError when the request completes.
 */
package com.prirato.baseball.playpusher;

public interface PlayPusherCallback<T>
{
    void success(T result);
    void error(PlayPusherError error);
}

/*
 * Receives the outcome of one asynchronous request: success with the decoded result, or an error.
 */
package io.zaldenix;

public interface ZaldeNixCallback<T> {

  void error(ZaldeNixError error);

  void success(T result);
}

/*
 * Carries a user-facing message for a failed request. The text is given directly, is a fixed
 * unavailable message for transport failures, or comes from the reply's Message header when the
 * server sends one.
 */
package io.zaldenix;

import retrofit2.Response;

public class ZaldeNixError {

  public String message;

  protected ZaldeNixError(String message) {
    this.message = message;
  }

  protected ZaldeNixError(Throwable t) {
    this.message = "ZaldeNix is not available at this time.";
  }

  protected <T> ZaldeNixError(Response<T> response) {
    this.message = "ZaldeNix is not available at this time.";

    try {
      if (response != null) {
        if (response.headers() != null) {
          // Without that header, the default set above stays.
          if (response.headers().get("Message") != null) {
            this.message = response.headers().get("Message");
            return;
          }
        }
      }
    }
    catch (Exception e) {
      this.message = "ZaldeNix is not available at this time.";
    }
  }
}

package com.prirato.baseball.otto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Delivers every event on the main thread, where subscribers touch views. Posts from another
 * thread, such as the PriratoApiService worker, are handed to the main looper; posts made on the
 * main thread are delivered at once.
 */
public class PriratoBus extends Bus {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PriratoBus() {
        super(ThreadEnforcer.ANY);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PriratoBus.super.post(event);
                }
            });
        }
    }
}

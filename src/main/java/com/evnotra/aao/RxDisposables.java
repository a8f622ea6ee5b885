package com.evnotra.aao;

import io.reactivex.disposables.Disposable;

/**
 * Helpers for RxJava subscriptions held by screens.
 */
public final class RxDisposables {

    private RxDisposables() {
    }

    /**
     * Disposes each subscription that is set and still running; null ones are skipped.
     */
    public static void disposeOf(Disposable... disposables) {
        if (disposables == null) {
            return;
        }
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }
}

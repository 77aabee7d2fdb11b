package com.norvotro.core.mvvm;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A repository call that runs only when enqueued. The work runs on the io scheduler and each
 * outcome reaches the callback on the main thread: every emitted value as a success entry, an
 * error as an error entry, and a completion with no value as an empty entry.
 */
public class RepoCall<T> {
    private Observable<T> source;

    public RepoCall() {
    }

    RepoCall(Observable<T> source) {
        this.source = source;
    }

    public void enqueue(final RepoCallback<T> callback) {
        source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    private boolean delivered;

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(T t) {
                        delivered = true;
                        callback.onCall(RepoCallEntry.success(t));
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onCall(RepoCallEntry.<T>error(e));
                    }

                    @Override
                    public void onComplete() {
                        if (!delivered) {
                            callback.onCall(RepoCallEntry.<T>empty(null));
                        }
                    }
                });
    }
}

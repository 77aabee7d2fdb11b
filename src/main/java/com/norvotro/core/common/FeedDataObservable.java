/*
 * Merges six feed channels into one LiveData stream: new, more and previous data, plus an error
 * for each. The setters write to the channel's MutableLiveData. A forwarder observing that channel
 * wraps the value in a WrapModel tagged with a state code and sets it on this object.
 * ObserverStatus then routes each model by that code to one of six callbacks. observe ties the
 * caller's observer and all six forwarders to the same owner, so nothing is delivered until it has
 * been called.
 */
package com.norvotro.core.common;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 统一Feed刷新流程
 */

public class FeedDataObservable<T> extends LiveData<FeedDataObservable.WrapModel<T>> {

    /**
     * Every callback has an empty default, so a subclass overrides only the states it cares about.
     * onChanged is final so that the routing by type always applies.
     */
    public abstract static class ObserverStatus<T> implements Observer<WrapModel<T>> {
        static final int STATE_NEW_DATA = 0;
        static final int STATE_MORE_DATA = 1;
        static final int STATE_NEW_ERROR = 2;
        static final int STATE_MORE_ERROR = 3;
        static final int STATE_PRE_DATA = 4;
        static final int STATE_PRE_ERROR = 5;

        @Override
        public final void onChanged(@Nullable WrapModel<T> model) {
            // The forwarders always set a non-null WrapModel, although its data or msg may be
            // null. A type outside 0 to 5 matches no case and calls nothing.
            switch (model.type) {
                case STATE_NEW_DATA:
                    onNewData(model.data);
                    break;
                case STATE_MORE_DATA:
                    onMoreData(model.data);
                    break;
                case STATE_NEW_ERROR:
                    onNewError(model.msg);
                    break;
                case STATE_MORE_ERROR:
                    onMoreError(model.msg);
                    break;
                case STATE_PRE_DATA:
                    onPreData(model.data);
                    break;
                case STATE_PRE_ERROR:
                    onPreError(model.msg);
                    break;
            }
        }

        public void onNewData(T data) {

        }

        public void onMoreData(T data) {

        }

        public void onPreData(T data) {

        }

        public void onNewError(String errorMsg) {

        }

        public void onMoreError(String errorMsg) {

        }

        public void onPreError(String errorMsg) {

        }

    }

    /**
     * One channel per state. Each channel keeps its own last value, separate from the merged
     * stream.
     */
    private final MutableLiveData<T> feedNew = new MutableLiveData<>();
    private final MutableLiveData<T> feedMore = new MutableLiveData<>();
    private final MutableLiveData<T> feedPre = new MutableLiveData<>();
    private final MutableLiveData<String> feedNewError = new MutableLiveData<>();
    private final MutableLiveData<String> feedMoreError = new MutableLiveData<>();
    private final MutableLiveData<String> feedPreError = new MutableLiveData<>();

    /**
     * The forwarding observers are bound to the owner of the latest call, so they stop with its
     * lifecycle. Each channel keeps its last value, so a newly active owner receives the latest
     * value of every channel that was ever set, not only the newest event.
     */
    public void observe(@NonNull LifecycleOwner owner, @NonNull ObserverStatus<T> observer) {
        super.observe(owner, observer);
        forward(feedNew, owner, newForwarder);
        forward(feedMore, owner, moreForwarder);
        forward(feedPre, owner, preForwarder);
        forward(feedNewError, owner, newErrorForwarder);
        forward(feedMoreError, owner, moreErrorForwarder);
        forward(feedPreError, owner, preErrorForwarder);
    }

    /** Moves the forwarder to this owner, so repeated calls don't forward each value again. */
    private static <V> void forward(LiveData<V> source, LifecycleOwner owner, Observer<V> forwarder) {
        source.removeObserver(forwarder);
        source.observe(owner, forwarder);
    }

    /**
     * Each forwarder is one stored instance, so forward can remove it by identity before adding it
     * again.
     */
    private final Observer<T> newForwarder = dataForwarder(ObserverStatus.STATE_NEW_DATA);
    private final Observer<T> moreForwarder = dataForwarder(ObserverStatus.STATE_MORE_DATA);
    private final Observer<T> preForwarder = dataForwarder(ObserverStatus.STATE_PRE_DATA);
    private final Observer<String> newErrorForwarder = errorForwarder(ObserverStatus.STATE_NEW_ERROR);
    private final Observer<String> moreErrorForwarder = errorForwarder(ObserverStatus.STATE_MORE_ERROR);
    private final Observer<String> preErrorForwarder = errorForwarder(ObserverStatus.STATE_PRE_ERROR);

    private Observer<T> dataForwarder(int status) {
        // Tags the payload with a fixed code. For example, setMoreData(x) leads moreForwarder to
        // set WrapModel(x, 1), which onChanged passes to onMoreData(x).
        return t -> setValue(new WrapModel<>(t, status));
    }

    private Observer<String> errorForwarder(int status) {
        // The String argument picks the constructor that fills msg and leaves data null. The
        // explicit T keeps the model typed for setValue.
        return s -> setValue(new WrapModel<T>(s, status));
    }

    public void setNewData(T data) {
        // LiveData.setValue must be called on the main thread or it throws. The value reaches
        // observers only while the owner last passed to observe is active.
        feedNew.setValue(data);
    }

    public void setMoreData(T data) {
        feedMore.setValue(data);
    }

    public void setPreData(T data) {
        feedPre.setValue(data);
    }

    public void setNewError(String errorMsg) {
        feedNewError.setValue(errorMsg);
    }

    public void setMoreError(String errorMsg) {
        feedMoreError.setValue(errorMsg);
    }

    public void setPreError(String errorMsg) {
        feedPreError.setValue(errorMsg);
    }

    /**
     * The constructor decides which field is filled: data or msg. type holds the ObserverStatus
     * code that onChanged switches on.
     */
    static class WrapModel<T> {
        int type;
        T data;
        String msg;

        WrapModel(T t, int type) {
            this.type = type;
            this.data = t;
        }

        WrapModel(String msg, int type) {
            this.type = type;
            this.msg = msg;
        }

    }

}

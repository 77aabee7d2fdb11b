/*
 * Retrofit call adapter that serves two return shapes on top of the RxJava2 adapter. It strips its
 * own wrapper types down to the body type and asks the next factory for an Observable of that
 * type. It then wraps each adapted Observable in an HttpObservable, turned into LiveData when the
 * method asked for it.
 */
package com.norvotro.alligator.mvvm;

import android.arch.lifecycle.LiveData;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Lets API methods return {@code HttpObservable<R>} or {@code LiveData<NetWorkResponse<R>>}.
 * Both wrap the {@code Observable<R>} that the next adapter (RxJava2) makes for the same call.
 */
public final class HttpCallAdapterFactory extends CallAdapter.Factory {

    public static HttpCallAdapterFactory create() {
        return new HttpCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = getRawType(returnType);
        boolean liveData = rawType == LiveData.class;
        // Null lets Retrofit try the next factory; a raw HttpObservable or LiveData without a type
        // argument is passed on too.
        if ((rawType != HttpObservable.class && !liveData) || !(returnType instanceof ParameterizedType)) {
            return null;
        }
        Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (liveData) {
            if (getRawType(bodyType) != NetWorkResponse.class || !(bodyType instanceof ParameterizedType)) {
                throw new IllegalArgumentException("LiveData return type must be LiveData<NetWorkResponse<R>>");
            }
            // LiveData<NetWorkResponse<AlligatorResult<User>>> leaves AlligatorResult<User> here,
            // so Observable<AlligatorResult<User>> is requested below.
            bodyType = getParameterUpperBound(0, (ParameterizedType) bodyType);
        }
        Type observableType = TypeToken.getParameterized(Observable.class, bodyType).getType();
        // nextCallAdapter skips this factory and those before it, so RxJava2CallAdapterFactory
        // must be registered after this one.
        @SuppressWarnings("unchecked")
        CallAdapter<Object, Observable<Object>> next =
                (CallAdapter<Object, Observable<Object>>) retrofit.nextCallAdapter(this, observableType, annotations);
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                // The next adapter's type, so Gson parses the bare body type.
                return next.responseType();
            }

            @Override
            public Object adapt(Call<Object> call) {
                HttpObservable<Object> observable = new HttpObservable<>(next.adapt(call));
                return liveData ? observable.asLiveData() : observable;
            }
        };
    }
}

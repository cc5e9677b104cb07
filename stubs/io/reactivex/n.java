/*
 * Stand-in, not RxJava's own code: the shipped app reaches RxJava 2's Observable under the
 * obfuscated name io.reactivex.n. This class is a real Observable that wraps a source and keeps only
 * the three obfuscated members the project calls, each handed on to RxJava. CallAdapterFactory lets
 * Retrofit services return n by wrapping what RxJava2CallAdapterFactory makes.
 */
package io.reactivex;

import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class n<T> extends Observable<T> {
    private final ObservableSource<T> source;

    public n(ObservableSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }

    /** map */
    public <R> n<R> a(Function<? super T, ? extends R> mapper) {
        return new n<>(map(mapper));
    }

    /** subscribe(onNext, onError) */
    public Disposable a(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return subscribe(onNext, onError);
    }

    /** subscribe() */
    public Disposable i() {
        return subscribe();
    }

    /** Registered before RxJava2CallAdapterFactory, which makes the Observable that n wraps. */
    public static final class CallAdapterFactory extends CallAdapter.Factory {
        @Override
        @SuppressWarnings("unchecked")
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != n.class) {
                return null;
            }
            Type observableType = TypeToken.getParameterized(Observable.class,
                    ((ParameterizedType) returnType).getActualTypeArguments()).getType();
            final CallAdapter<Object, Observable<Object>> delegate = (CallAdapter<Object, Observable<Object>>)
                    retrofit.nextCallAdapter(this, observableType, annotations);
            return new CallAdapter<Object, n<Object>>() {
                @Override
                public Type responseType() {
                    return delegate.responseType();
                }

                @Override
                public n<Object> adapt(Call<Object> call) {
                    return new n<>(delegate.adapt(call));
                }
            };
        }
    }
}

package com.garrevio.whitelabel.logic.usecases;

import android.util.Log;
import android.widget.Toast;

import com.garrevio.whitelabel.di.DI;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** One piece of app logic: execute runs off the main thread, its outcome arrives on the main thread. */
public abstract class UseCase<Q, R> {
    protected abstract R execute(Q request) throws Exception;

    public AsyncRequest<R> requestAsync(Q request) {
        return new AsyncRequest<>(Observable.fromCallable(() -> execute(request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()));
    }

    /** The body of a successful answer; anything else fails with the server's status. */
    protected static <T> T body(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("The server answered " + response.code());
        }
        return response.body();
    }

    public static final class AsyncRequest<R> {
        private final Observable<R> observable;

        AsyncRequest(Observable<R> observable) {
            this.observable = observable;
        }

        /** With showError, a failure is shown to the user before onError runs. */
        public void subscribe(Action1<R> onSuccess, boolean showError, Action0 onError) {
            observable.subscribe(onSuccess, error -> {
                Log.e("UseCase", "request failed", error);
                if (showError) {
                    Toast.makeText(DI.getAppComponent().application, error.getMessage(), Toast.LENGTH_LONG).show();
                }
                onError.call();
            });
        }
    }
}

package app.renbero.CallBack;

import retrofit2.Response;

/**
 * Receives the Retrofit Response, typed by its body where the caller names one.
 */
public interface CallbackConncation<T> {
    void onResponse(Response<T> response);

}

package app.renbero.CallBack;

import retrofit2.Response;

/**
 * Receives the raw Retrofit Response, unparsed and without a generic body type.
 */
public interface CallbackConncation {
    void onResponse(Response callback);

}

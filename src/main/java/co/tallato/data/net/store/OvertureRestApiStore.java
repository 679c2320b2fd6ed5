package co.tallato.data.net.store;

import android.app.Application;

import com.google.gson.Gson;

import java.io.IOException;

import co.tallato.data.net.CoroutineOvertureApi;
import co.tallato.data.net.OvertureRestApi;
import co.tallato.domain.model.common.BMResponse;
import co.tallato.sdk.BMErrors;
import okhttp3.ResponseBody;
import retrofit2.Response;
import rx.Observable;
import rx.exceptions.Exceptions;

/**
 * Base of the stores that call the app server. Its transformers turn the server's envelope into a
 * BMResponse, and an envelope that carries errors into a BMErrors error.
 */
public class OvertureRestApiStore {
    protected final Application application;
    protected final OvertureRestApi overtureRestApi;
    protected final CoroutineOvertureApi coroutineOvertureApi;

    /** The envelope of a response, whatever its HTTP status; then as errorHandlingTransformer. */
    protected final Observable.Transformer<Response<BMResponse>, BMResponse> transformer =
            observable -> observable.map(OvertureRestApiStore::envelope).compose(this.errorHandlingTransformer);

    /** Passes an envelope without errors on; one with errors fails as BMErrors. */
    protected final Observable.Transformer<BMResponse, BMResponse> errorHandlingTransformer =
            observable -> observable.flatMap(response -> response.getErrors().isEmpty()
                    ? Observable.just(response)
                    : Observable.error(new BMErrors(response.getErrors())));

    public OvertureRestApiStore(Application application, OvertureRestApi overtureRestApi,
                                CoroutineOvertureApi coroutineOvertureApi) {
        this.application = application;
        this.overtureRestApi = overtureRestApi;
        this.coroutineOvertureApi = coroutineOvertureApi;
    }

    public OvertureRestApiStore(Application application, OvertureRestApi overtureRestApi) {
        this(application, overtureRestApi, null);
    }

    private static BMResponse envelope(Response<BMResponse> response) {
        if (response.isSuccessful()) {
            return response.body();
        }
        ResponseBody errorBody = response.errorBody();
        try {
            return new Gson().fromJson(errorBody == null ? "{}" : errorBody.string(), BMResponse.class);
        } catch (IOException e) {
            throw Exceptions.propagate(e);
        }
    }
}

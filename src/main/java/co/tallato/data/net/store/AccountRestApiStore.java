/*
 * Adds the account server's Rx and coroutine APIs to the app server APIs and transformers of
 * OvertureRestApiStore, so a subclass reaches both servers from one base.
 */
package co.tallato.data.net.store;

import android.app.Application;

import co.tallato.data.net.AccountRestApi;
import co.tallato.data.net.CoroutineAccountApi;
import co.tallato.data.net.CoroutineOvertureApi;
import co.tallato.data.net.OvertureRestApi;

/**
 * Base of the stores that call the account server as well as the app server.
 */
public class AccountRestApiStore extends OvertureRestApiStore {
    protected final AccountRestApi accountRestApi;
    protected final CoroutineAccountApi coroutineAccountApi;

    /**
     * The app server APIs go to the super constructor, which sets the coroutine API too; the
     * account APIs are kept in these fields.
     */
    public AccountRestApiStore(Application application, AccountRestApi accountRestApi,
                               OvertureRestApi overtureRestApi, CoroutineAccountApi coroutineAccountApi,
                               CoroutineOvertureApi coroutineOvertureApi) {
        super(application, overtureRestApi, coroutineOvertureApi);
        this.accountRestApi = accountRestApi;
        this.coroutineAccountApi = coroutineAccountApi;
    }
}

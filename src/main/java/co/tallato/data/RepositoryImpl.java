package co.tallato.data;

import co.tallato.data.net.manager.NetworkManager;

/**
 * Base of the repositories: the network state, and the remote and local stores a repository
 * chooses between.
 *
 * @param <R> the remote store
 * @param <L> the local store
 */
public abstract class RepositoryImpl<R, L> {
    protected final NetworkManager networkManager;
    protected final R remoteStore;
    protected final L localStore;

    public RepositoryImpl(NetworkManager networkManager, R remoteStore, L localStore) {
        this.networkManager = networkManager;
        this.remoteStore = remoteStore;
        this.localStore = localStore;
    }

    protected R getRemoteEntityStore() {
        return remoteStore;
    }

    protected L getLocalEntityStore() {
        return localStore;
    }
}

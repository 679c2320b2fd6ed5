/*
 * Serves private keys from a local store and refreshes them from a remote store when the network
 * is up. Online, the local read only acts as a trigger: its list is discarded, the remote list is
 * written back through savePrivateKeys, and that save's observable gives the result. Offline, the
 * local read is returned unchanged.
 */
package co.tallato.data.private_key;

import co.tallato.data.RepositoryImpl;
import co.tallato.data.annotation.Local;
import co.tallato.data.annotation.Remote;
import co.tallato.data.net.manager.NetworkManager;
import co.tallato.data.private_key.local.PrivateKeyLocalEntityStore;
import co.tallato.data.private_key.remote.PrivateKeyRemoteEntityStore;
import co.tallato.domain.model.private_key.PrivateKey;
import co.tallato.domain.repository.PrivateKeyRepository;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

@Singleton
public class PrivateKeyRepositoryImpl extends RepositoryImpl<PrivateKeyRemoteEntityStore, PrivateKeyLocalEntityStore>
		implements PrivateKeyRepository {

	@Inject
	public PrivateKeyRepositoryImpl(NetworkManager networkManager,
	                                @Remote PrivateKeyRemoteEntityStore remoteEntityStore,
	                                @Local PrivateKeyLocalEntityStore localEntityStore) {
		super(networkManager, remoteEntityStore, localEntityStore);
	}

	@Override
	public Observable<List<PrivateKey>> getPrivateKeys() {
		if (networkManager.isNetworkAvailable()) {
			// A remote fetch and a local save run once for every local emission. If the local
			// observable emits nothing, no remote call is made.
			return localStore.getPrivateKeys().flatMap(privateKeys ->
					remoteStore.getPrivateKeys().flatMap(this::savePrivateKeys));
		} else {
			return localStore.getPrivateKeys();
		}
	}

	@Override
	public Observable<List<PrivateKey>> savePrivateKeys(List<PrivateKey> privateKeys) {
		// The save's observable becomes the caller's result, so what it emits is defined by the
		// local store.
		return localStore.savePrivateKeys(privateKeys);
	}
}

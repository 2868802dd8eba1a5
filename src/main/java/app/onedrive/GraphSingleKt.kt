/*
 * Adapts three Graph SDK collection requests to RxJava Single values. Each public extension gives
 * Single.create a lambda that hands the emitter to a private helper. The helper calls the blocking
 * get() and emits either the returned page or the caught exception. Nothing is sent until
 * subscription, and each subscription sends a new request on the subscribing thread.
 */
package app.onedrive

import com.microsoft.graph.requests.extensions.IDriveItemCollectionPage
import com.microsoft.graph.requests.extensions.IDriveItemCollectionRequest
import com.microsoft.graph.requests.extensions.ISiteCollectionWithReferencesPage
import com.microsoft.graph.requests.extensions.ISiteCollectionWithReferencesRequest
import com.microsoft.graph.requests.extensions.ITeamCollectionPage
import com.microsoft.graph.requests.extensions.ITeamCollectionRequest
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter

fun IDriveItemCollectionRequest.toDriveItemsSingle(): Single<IDriveItemCollectionPage> {
    return Single.create { emitter: SingleEmitter<IDriveItemCollectionPage> ->
        this.fetchDriveItems(emitter)
    }
}

fun ITeamCollectionRequest.toTeamsSingle(): Single<ITeamCollectionPage> {
    return Single.create { emitter: SingleEmitter<ITeamCollectionPage> ->
        this.fetchTeams(emitter)
    }
}

fun ISiteCollectionWithReferencesRequest.toSitesSingle(): Single<ISiteCollectionWithReferencesPage> {
    return Single.create { emitter: SingleEmitter<ISiteCollectionWithReferencesPage> ->
        this.fetchSites(emitter)
    }
}

private fun ITeamCollectionRequest.fetchTeams(
    emitter: SingleEmitter<ITeamCollectionPage>
) {
    // If the subscriber has already disposed, onSuccess drops the page, and onError passes the
    // exception to RxJavaPlugins instead.
    try {
        emitter.onSuccess(get())
    } catch (t: Exception) {
        emitter.onError(t)
    }
}

private fun ISiteCollectionWithReferencesRequest.fetchSites(
    emitter: SingleEmitter<ISiteCollectionWithReferencesPage>
) {
    try {
        emitter.onSuccess(get())
    } catch (t: Exception) {
        emitter.onError(t)
    }
}

private fun IDriveItemCollectionRequest.fetchDriveItems(
    emitter: SingleEmitter<IDriveItemCollectionPage>
) {
    try {
        emitter.onSuccess(get())
    } catch (t: Exception) {
        emitter.onError(t)
    }
}

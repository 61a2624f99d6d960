/*
 * Koin singletons for the SDK's data layer, with BeaconDatastore at the root: the cookie
 * interceptor, cookie persister and other components get it through get(). Koin creates a single
 * on first request, so the Retrofit service and the API client read ApiSettings then, and
 * ApiSettings must hold its final values before that.
 */
package beacon.koin

import api.remote.ApiClient
import api.remote.ApiSettings
import api.remote.MockBeaconApiClient
import api.remote.RemoteApiClient
import app.attributes.JsonCodec
import app.common.AttachmentHelper
import app.common.BeaconColors
import app.common.BeaconColorsImpl
import app.common.FileSystem
import app.common.LabelResolver
import app.common.UriPermissions
import beacon.repository.BeaconInternalRepository
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionConverter
import com.melvinia.beacon.internal.core.util.AndroidDeviceTime
import com.melvinia.beacon.internal.data.remote.BeaconUiApiService
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cookies.CookieInterceptor
import cookies.CookiePersister
import datastore.BeaconDatastore
import domain.ConversationRepository
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The SDK's API: its datastore, labels and colours, the API client (MockBeaconApiClient when
 * ApiSettings.useMock is set, else RemoteApiClient against ApiSettings.apiUrl) and the repository.
 */
internal val beaconApiModule = module {
    single { BeaconDatastore(androidContext(), JsonCodec.instance) }
    single { LabelResolver(androidContext().resources, get()) }
    single<BeaconColors> { BeaconColorsImpl(androidContext(), get()) }
    single<BeaconUiApiService> {
        // Retrofit rejects a base URL that doesn't end in "/", so ApiSettings.apiUrl must keep
        // that form; every request passes through CookieInterceptor, which is given the datastore.
        Retrofit.Builder()
            .baseUrl(ApiSettings.apiUrl)
            .client(OkHttpClient.Builder().addInterceptor(CookieInterceptor(get<BeaconDatastore>())).build())
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build()
            .create(BeaconUiApiService::class.java)
    }
    // useMock is read once, when ApiClient is first resolved; changing it afterwards doesn't swap
    // the client already made.
    single<ApiClient> {
        if (ApiSettings.useMock) {
            MockBeaconApiClient(JsonCodec.instance)
        } else {
            RemoteApiClient(
                get(),
                get(),
                CookiePersister(get<BeaconDatastore>()),
                AttachmentHelper(FileSystem(androidContext(), UriPermissions(androidContext())), get()),
                BeaconArticlesSuggestionConverter()
            )
        }
    }
    // AndroidDeviceTime is built here rather than resolved from the graph; the other four
    // arguments come by type.
    single<ConversationRepository> { BeaconInternalRepository(get(), get(), get(), get(), AndroidDeviceTime()) }
}

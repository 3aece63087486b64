package com.torredex.notes

import com.torredex.notes.sync.SupabaseClientProvider
import com.torredex.notes.sync.SyncAuthManager
import com.torredex.notes.sync.SyncAuthState
import io.github.jan.supabase.annotations.SupabaseExperimental
import io.github.jan.supabase.auth.AuthConfig
import io.github.jan.supabase.auth.UrlLauncher
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.koin.core.Koin
import stubs.backend.BackendStandIn
import stubs.browser.visit
import java.net.URI

/** Starts the backend stand-in on a free loopback port and points the app's settings (BuildKonfig) at it. */
internal fun startBackendForTheApp(): BackendStandIn = BackendStandIn.start(port = 0).also { backend ->
    System.setProperty("ralsara.supabaseUrl", backend.url)
    System.setProperty("ralsara.supabaseAnonKey", backend.anonKey)
    System.setProperty("ralsara.supabaseRedirectScheme", "ralsara")
    System.setProperty("ralsara.supabaseRedirectHost", "auth-callback")
}

/** No system browser in tests: the app's sign-in URL goes to the browser stand-in, which signs in as [email]. */
@OptIn(SupabaseExperimental::class)
internal fun Koin.signInThroughBrowserStandIn(email: () -> String) {
    val auth = get<SupabaseClientProvider>().requireClient().auth
    (auth.config as AuthConfig).urlLauncher = UrlLauncher { _, url -> visit(URI(url), email()) }
}

/** Signs this app in as [email] the way the Google button does; returns the user id. */
internal suspend fun Koin.signIn(email: String): String {
    signInThroughBrowserStandIn { email }
    get<SyncAuthManager>().signInWithGoogle()
    return withTimeout(10_000) {
        get<SyncAuthManager>().authState.first { it is SyncAuthState.Authenticated && it.email == email }
    }.let { (it as SyncAuthState.Authenticated).userId }
}

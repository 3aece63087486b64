/*
 * Drives desktop Google sign-in for sync through two coroutines. One waits for sign-in requests
 * from the view model, registers the protocol handler and starts the Supabase Google OAuth flow.
 * The other consumes callback URLs from DesktopDeepLinks, checks them and exchanges the
 * authorization code for a session. Failures on both paths reach the view model as ERROR_UNKNOWN
 * with a message. The protocol registration is released after each callback, after a failed start,
 * and when the composable leaves composition.
 */
package com.torredex.notes.ui.sync

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect

import com.torredex.notes.sync.DesktopDeepLinks
import com.torredex.notes.sync.DesktopProtocolRegistrar
import com.torredex.notes.sync.SupabaseClientProvider
import com.torredex.notes.ui.viewmodels.SyncViewModel

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Google

import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

import org.koin.compose.koinInject

@Composable
fun SyncGoogleSignInEffect(viewModel: SyncViewModel) {
    val clientProvider = koinInject<SupabaseClientProvider>()

    // Each emission of signInRequested starts one attempt; a missing client or config ends that
    // attempt without stopping the collector.
    LaunchedEffect(clientProvider, viewModel) {
        viewModel.signInRequested.collect {
            val supabase = clientProvider.clientOrNull()
            if (supabase == null) {
                viewModel.onGoogleSignInFailed(ERROR_UNKNOWN, message = "Sync is not configured on this platform")
                return@collect
            }
            val config = clientProvider.configOrNull()
            if (config == null) {
                viewModel.onGoogleSignInFailed(ERROR_UNKNOWN, message = "Sync is not configured on this platform")
                return@collect
            }
            val redirectUrl = "${config.redirectScheme}://${config.redirectHost}"
            runCatching {
                // The browser is opened only after the callback protocol is registered; otherwise
                // check throws and the failure path reports its message.
                check(DesktopProtocolRegistrar.ensureRegistered()) {
                    "Couldn't register the Windows sign-in callback"
                }
                supabase.auth.signInWith(Google, redirectUrl) {
                    // The anon key is added as an apikey query parameter only when it is
                    // non-blank.
                    if (config.anonKey.isNotBlank()) {
                        queryParams["apikey"] = config.anonKey
                    }
                }
            }.onFailure { error ->
                DesktopProtocolRegistrar.unregisterIfOwnedByCurrentProcess()
                viewModel.onGoogleSignInFailed(
                    ERROR_UNKNOWN,
                    message = error.message ?: "Couldn't open the browser for sign-in",
                )
            }
        }
    }

    LaunchedEffect(clientProvider, viewModel) {
        // If no client is available the link is dropped, but the registration is still released.
        DesktopDeepLinks.links.collect { callbackUrl ->
            val supabase = clientProvider.clientOrNull() ?: run {
                DesktopProtocolRegistrar.unregisterIfOwnedByCurrentProcess()
                return@collect
            }
            try {
                runCatching {
                    val config = clientProvider.configOrNull()
                        ?: error("Sync is not configured on this platform")
                    val callback = URI(callbackUrl)
                    // Scheme and host are compared case-insensitively against the config, so a
                    // link for another target is rejected before any parameter is read.
                    require(callback.scheme.equals(config.redirectScheme, ignoreCase = true)) {
                        "Invalid sign-in callback scheme"
                    }
                    require(callback.host.equals(config.redirectHost, ignoreCase = true)) {
                        "Invalid sign-in callback host"
                    }
                    val parameters = parseQuery(callback.rawQuery)
                    // Provider errors are checked before the code, and error_description is
                    // checked before error, so a callback carrying both reports the description.
                    parameters["error_description"]?.let { error(it) }
                    parameters["error"]?.let { error(it) }
                    val code = parameters["code"]?.takeIf { it.isNotBlank() }
                        ?: error("The sign-in callback did not contain an authorization code")
                    supabase.auth.exchangeCodeForSession(code)
                }.onFailure { error ->
                    viewModel.onGoogleSignInFailed(
                        ERROR_UNKNOWN,
                        message = error.message ?: "Couldn't complete sync sign-in",
                    )
                }
            } finally {
                // Runs for every received link, whether the exchange succeeded or failed.
                DesktopProtocolRegistrar.unregisterIfOwnedByCurrentProcess()
            }
        }
    }

    DisposableEffect(Unit) {
        // Releases the registration if the screen leaves composition while a sign-in is still
        // pending.
        onDispose { DesktopProtocolRegistrar.unregisterIfOwnedByCurrentProcess() }
    }
}

private const val ERROR_UNKNOWN: Int = -1

// Splits a raw query string into decoded key/value pairs, skipping blank entries.
private fun parseQuery(rawQuery: String?): Map<String, String> =
    rawQuery.orEmpty()
        .split('&')
        .mapNotNull { item ->
            if (item.isBlank()) return@mapNotNull null
            // For "code=a%2Bb&x" this yields code to "a+b" and x to ""; a repeated key keeps its
            // last value because of toMap.
            val separator = item.indexOf('=')
            val name = if (separator >= 0) item.substring(0, separator) else item
            val value = if (separator >= 0) item.substring(separator + 1) else ""
            decodeQueryComponent(name) to decodeQueryComponent(value)
        }
        .toMap()

private fun decodeQueryComponent(value: String): String =
    URLDecoder.decode(value, StandardCharsets.UTF_8)

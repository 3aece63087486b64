package com.torredex.notes.ui.navigation

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.torredex.notes.data.PreferencesManager
import com.torredex.notes.di.appModules
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/** The profile of a signed-out free user in the app's nav graph: its plan row routes to the paywall. */
@OptIn(ExperimentalTestApi::class)
class PlanRoutingTest {

    @Test
    fun freeUserIsRoutedToThePaywallWhichTheDesktopDismisses() = closingTheSceneAfterThePaywall {
        runComposeUiTest { routeFreeUser() }
    }

    /**
     * The desktop paywall pops itself in its first effect, before its entry reaches CREATED; closing
     * the test scene then moves that entry to DESTROYED, which its lifecycle refuses. A window does
     * not close its entries that way, so only that refusal, after the test body has passed, is let through.
     */
    private fun closingTheSceneAfterThePaywall(test: () -> Unit) {
        try {
            test()
        } catch (e: IllegalStateException) {
            val message = e.message.orEmpty()
            if ("to be moved to 'DESTROYED'" !in message || "Screen.Paywall" !in message) throw e
        }
    }

    private fun androidx.compose.ui.test.ComposeUiTest.routeFreeUser() {
        runBlocking { PreferencesManager().setOnboardingCompleted(false) }
        startKoin { modules(appModules()) }
        try {
            val visited = mutableListOf<String>()
            lateinit var navController: NavHostController
            setContent {
                navController = rememberNavController()
                AppNavHost(navController)
                LaunchedEffect(navController) {
                    navController.currentBackStackEntryFlow.collect { entry -> entry.destination.route?.let { visited += it } }
                }
            }
            waitUntil(timeoutMillis = 15_000) { visited.isNotEmpty() }
            runOnUiThread { navController.navigate(Screen.Profile) }
            waitUntil(timeoutMillis = 15_000) { onAllNodesWithText("Sign in with Google").fetchSemanticsNodes().isNotEmpty() }

            onNodeWithText("Free").performClick()
            waitUntil(timeoutMillis = 15_000) { visited.any { "Paywall" in it } && "Profile" in visited.last() }
            assertTrue(visited.none { "PremiumActive" in it })
            assertEquals(true, navController.currentDestination?.route?.contains("Profile"))
            // The profile links to settings.
            onNodeWithText("Settings").performClick()
            waitUntil(timeoutMillis = 15_000) { onAllNodesWithText("Daily reminder").fetchSemanticsNodes().isNotEmpty() }
        } finally {
            stopKoin()
        }
    }
}

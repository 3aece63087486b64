/*
 * Renders the whole App composable under a Koin graph built from appModules, after seeding the
 * onboarding flag through PreferencesManager. Each test sets the flag, starts Koin, renders, waits
 * for visible text and stops Koin in finally, so the next test can call startKoin again.
 */
package com.torredex.notes

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.torredex.notes.data.PreferencesManager
import com.torredex.notes.di.appModules
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/** App as the window shows it to a signed-in user: the start follows the onboarding flag. */
@OptIn(ExperimentalTestApi::class)
class AppStartTest {

    @Test
    fun firstRunShowsOnboardingAndFinishingItIsRemembered() = runComposeUiTest {
        // Seeded before Koin starts and before rendering. The test relies on separate
        // PreferencesManager instances sharing one store.
        runBlocking { PreferencesManager().setOnboardingCompleted(false) }
        startKoin { modules(appModules()) }
        try {
            setContent { App() }
            // fetchSemanticsNodes returns an empty list while the text is absent, so waitUntil
            // polls up to 15 seconds instead of failing at once.
            waitUntil(timeoutMillis = 15_000) { onAllNodesWithText("Your notes, your way").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Skip").performClick()
            waitUntil(timeoutMillis = 15_000) { onAllNodesWithText("Make it yours").fetchSemanticsNodes().isNotEmpty() }
            // A fresh instance reads the persisted flag, proving that skipping onboarding wrote
            // true.
            assertTrue(runBlocking { PreferencesManager().onboardingCompleted.first() })
        } finally {
            // stopKoin runs even on failure, because starting a second global Koin context while
            // one is running throws.
            stopKoin()
        }
    }

    @Test
    fun aLaterStartOpensTheNotesTab() = runComposeUiTest {
        runBlocking { PreferencesManager().setOnboardingCompleted(true) }
        startKoin { modules(appModules()) }
        try {
            setContent { App() }
            waitUntil(timeoutMillis = 15_000) { onAllNodesWithText("All Notes").fetchSemanticsNodes().isNotEmpty() }
            // Checked only after All Notes appears, so the onboarding text is truly absent and not
            // merely not yet loaded.
            assertTrue(onAllNodesWithText("Your notes, your way").fetchSemanticsNodes().isEmpty())
        } finally {
            stopKoin()
        }
    }
}

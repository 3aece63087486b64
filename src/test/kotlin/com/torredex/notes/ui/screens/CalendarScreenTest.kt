package com.torredex.notes.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runDesktopComposeUiTest
import com.torredex.notes.data.repository.NoteRepository
import com.torredex.notes.di.appModules
import com.torredex.notes.ui.viewmodels.BrowseViewModel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import java.io.File

/** The Calendar tab in a window as wide as the app's, over the app's Koin modules. */
@OptIn(ExperimentalTestApi::class)
class CalendarScreenTest {

    // A card as wide as the window makes its 4:3 image taller than the card, pushing the rest out.
    @Test
    fun aNoteWithAnImageShowsItsTitleAndTextUnderToday() = runDesktopComposeUiTest(width = 1440, height = 2000) {
        val userHome = System.getProperty("user.home")
        System.setProperty("user.home", File(userHome, "calendar-${System.nanoTime()}").path)
        val koin = startKoin { modules(appModules()) }.koin
        try {
            val now = System.currentTimeMillis()
            runBlocking { koin.get<NoteRepository>().insertNote("Groceries", "Apples and bread", now, now, imageUri = "garden.png") }
            val viewModel = koin.get<BrowseViewModel>()
            setContent { CalendarScreen(viewModel, onOpenNote = {}, isPremium = true) }
            waitUntil(timeoutMillis = 15_000) { onAllNodesWithText("Groceries").fetchSemanticsNodes().isNotEmpty() }
            // The card merges its texts; each text's own node tells whether it lies within the card.
            onNodeWithText("Groceries", useUnmergedTree = true).assertIsDisplayed()
            onNodeWithText("Apples and bread", useUnmergedTree = true).assertIsDisplayed()
        } finally {
            stopKoin()
            System.setProperty("user.home", userHome)
        }
    }
}

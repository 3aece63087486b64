package com.torredex.notes.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import com.torredex.notes.sync.SyncAuthState
import com.torredex.notes.ui.theme.RalsaRaTheme
import com.torredex.notes.ui.viewmodels.SyncUiState
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test

@OptIn(ExperimentalTestApi::class)
class ProfileAvatarTest {

    // The initials are drawn in onPrimary, which shows on the light theme only on the medallion.
    @Test
    fun initialsSitOnAMedallion() = runComposeUiTest {
        val signedIn = SyncUiState(authState = SyncAuthState.Authenticated("u1", "alice@example.test"))
        setContent {
            RalsaRaTheme(darkTheme = false) { ProfileAvatar(signedIn, Modifier.testTag("avatar"), size = 96.dp) }
        }
        val pixels = onNodeWithTag("avatar").captureToImage().toPixelMap()
        // Inside the circle beside the letter, against a corner outside it.
        assertNotEquals(pixels[0, 0], pixels[pixels.width / 8, pixels.height / 2])
    }
}

/*
 * Lists incoming friend requests in a Scaffold with a back button, using the same row order as the
 * home list: an optional error row, an empty placeholder, then one card per request. Each card's
 * content comes from CircleRequestItemContent, built from the request and both callbacks. The two
 * action classes wrap a callback together with a request, so each button click hands that
 * request's id to its callback. The label composables supply the button texts, and the accept
 * label changes for a rejected request.
 */
package com.torredex.notes.ui.screens.circle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Incoming friend requests, each with accept and decline buttons. [onAccept] and [onDecline]
 * receive the request id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CircleRequestsScreen(
    requests: List<CircleFriendSample>,
    isLoading: Boolean,
    errorMessage: String?,
    onBack: () -> Unit,
    onAccept: (String) -> Unit,
    onDecline: (String) -> Unit,
) {
    // The Scaffold's inner padding is applied to the list so the rows start below the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Friend requests") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // An error is added above the requests instead of replacing them, so requests already
            // passed in stay visible.
            errorMessage?.let { message ->
                item { CircleErrorMessage(message, Modifier.fillMaxWidth()) }
            }
            // The spinner only appears when there are no requests; with requests present, loading
            // shows nothing extra.
            if (requests.isEmpty()) {
                item {
                    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        if (isLoading) {
                            CircularProgressIndicator()
                        } else {
                            Text("No friend requests", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }
            }
            // Request ids are the item keys, so they must be unique within requests, as LazyColumn
            // requires.
            items(requests, key = { it.id }) { request ->
                Card(Modifier.fillMaxWidth()) {
                    // A new CircleRequestItemContent is built from this request and both callbacks
                    // on each composition of the row, and its invoke() is called inside the card.
                    with(CircleRequestItemContent(request, onAccept, onDecline)) { invoke() }
                }
            }
        }
    }
}

/**
 * The accept button's click: hands the request id to onAccept.
 */
internal class CircleRequestAcceptAction(
    private val onAccept: (String) -> Unit,
    private val request: CircleFriendSample,
) : () -> Unit {
    override fun invoke() {
        // The id comes from the request captured at construction, so the click always reports the
        // request this action was built for.
        onAccept(request.id)
    }
}

/**
 * The decline button's click: hands the request id to onDecline.
 */
internal class CircleRequestDeclineAction(
    private val onDecline: (String) -> Unit,
    private val request: CircleFriendSample,
) : () -> Unit {
    override fun invoke() {
        // The declined request's id goes to onDecline in the same way as the accept path.
        onDecline(request.id)
    }
}

/**
 * The status is compared exactly with "rejected"; any other value gives the plain "Accept" label.
 */
@Composable
internal fun CircleRequestAcceptLabel(request: CircleFriendSample) {
    // A declined request can still be accepted; the label says so.
    Text(if (request.requestStatus == "rejected") "Accept now" else "Accept")
}

@Composable
internal fun CircleRequestDeclineLabel() {
    // The decline text is fixed and does not depend on the request.
    Text("Decline")
}

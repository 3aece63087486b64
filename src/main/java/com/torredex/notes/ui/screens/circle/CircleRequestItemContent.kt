/*
 * Renders one circle request as card content: a header with avatar, name, handle and last-active
 * text, an optional note for declined requests, and a row of action buttons. The class captures
 * the request and both callbacks at construction, and its invoke extension on ColumnScope has to
 * be called inside a column scope the caller supplies. Click handlers are built from the request
 * and callbacks and remembered across recompositions. A request whose status is exactly "rejected"
 * gets the note and loses its decline button.
 */
package com.torredex.notes.ui.screens.circle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class CircleRequestItemContent(
    private val request: CircleFriendSample,
    private val onAccept: (String) -> Unit,
    private val onDecline: (String) -> Unit,
) {
    // Card content for a single circle request
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                CircleAvatar(sample = request, sizeDp = 52)
                // The weighted column takes the leftover width, so the last-active label stays
                // pinned at the row's right edge.
                Column(Modifier.weight(1f)) {
                    Text(request.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    // A null username falls back to the fixed invite caption, and otherwise gets
                    // an at sign prefixed, so a username of x shows as @x.
                    Text(
                        text = request.username?.let { "@$it" } ?: "Personal Circle invite",
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                Text(request.lastActive, style = MaterialTheme.typography.labelMedium)
            }
            Spacer(Modifier.height(16.dp))
            // The match is exact and case-sensitive, so a status of "Rejected" or null shows no
            // note and keeps both buttons.
            if (request.requestStatus == "rejected") {
                Text(
                    text = "You declined this request. You can still accept it now.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(Modifier.height(10.dp))
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                Button(
                    onClick = remember(onAccept, request) {
                        CircleRequestAcceptAction(
                            onAccept = onAccept,
                            request = request
                        )
                    },
                    modifier = Modifier.weight(1f)
                ) { CircleRequestAcceptLabel(request = request) }
                // A declined request can only be accepted
                if (request.requestStatus != "rejected") {
                    // The two buttons split the width equally, and when this one is left out the
                    // accept button, as the only weighted child, fills the row.
                    OutlinedButton(
                        onClick = remember(onDecline, request) {
                            CircleRequestDeclineAction(
                                onDecline = onDecline,
                                request = request
                            )
                        },
                        modifier = Modifier.weight(1f)
                    ) { CircleRequestDeclineLabel() }
                }
            }
        }
    }
}

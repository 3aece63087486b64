/*
 * Holds fixed composable lambdas (texts, icons and button labels for a Circle friend screen) plus
 * a preview that renders CircleFriendScreen with sample data. Each lambda is built once, when the
 * object initializes, and then stays the same instance. Passing one as a slot argument therefore
 * hands Compose the same reference on every recomposition. Values typed RowScope.() -> Unit fit
 * Material3 button content slots, and the rest fit plain content slots.
 */
package com.torredex.notes.ui.screens.circle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.Inbox
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.Outbox
import androidx.compose.material.icons.rounded.PersonRemove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming", "ktlint:standard:class-naming")
internal object CircleFriendScreenSingletons {
    @JvmStatic
    val removeFriendText: @Composable () -> Unit = {
        Text("Remove friend")
    }

    @JvmStatic
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }

    /**
     * Shows the same text as sendNoteText but has a RowScope receiver, so the two lambdas are not
     * interchangeable between slot types.
     */
    @JvmStatic
    val sendNoteButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Send note")
    }

    /**
     * A null contentDescription makes accessibility services skip this icon, so any label must
     * come from around it; receivedTabIcon uses the same 18.dp size.
     */
    @JvmStatic
    val sentTabIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Outbox,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }

    @JvmStatic
    val removeFriendDialogText: @Composable () -> Unit = {
        Text("They will no longer be able to send you Circle notes. Your existing notes are not deleted.")
    }

    @JvmStatic
    val sendNoteText: @Composable () -> Unit = {
        Text("Send note")
    }

    // Preview content: sample friend with received and sent notes, all callbacks no-ops
    @JvmStatic
    val previewContent: @Composable () -> Unit = {
        val friend = CirclePreviewData.friend("maya")
        CircleFriendScreen(
            friend,
            CirclePreviewData.notes(friend.id, "received"),
            CirclePreviewData.notes(friend.id, "sent"),
            false,
            null,
            "received",
            {},
            {},
            { _, _, _ -> },
            {},
        )
    }

    /**
     * Decorative like sendNoteIcon, with no description and the default icon size.
     */
    @JvmStatic
    val removeFriendIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.PersonRemove,
            contentDescription = null,
        )
    }

    /**
     * This icon and backIcon carry descriptions, unlike the null-described icons here, so screen
     * readers announce them.
     */
    @JvmStatic
    val moreOptionsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.MoreHoriz,
            contentDescription = "More options",
        )
    }

    @JvmStatic
    val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    @JvmStatic
    val receivedTabIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Inbox,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }

    @JvmStatic
    val removeButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Remove")
    }

    @JvmStatic
    val sendNoteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.Send,
            contentDescription = null,
        )
    }
}

package com.torredex.notes.sync

import com.torredex.notes.database.PendingSyncOperation
import kotlin.comparisons.compareValues

internal class PushPendingThenByCreatedAt<T>(
    private val previous: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousComparison = previous.compare(a, b)
        if (previousComparison != 0) return previousComparison
        // Only ties of the previous comparator reach here; a non-PendingSyncOperation then throws
        // ClassCastException.
        val first = a as PendingSyncOperation
        val second = b as PendingSyncOperation
        return compareValues(first.createdAt, second.createdAt)
    }
}

/*
 * Note orderings, saved by name; a stored name matching no constant reads back as
 * LAST_EDITED_DESC.
 */
package com.torredex.notes.data

enum class NoteSortOption {
    LAST_EDITED_DESC,
    LAST_EDITED_ASC,
    TITLE_ASC,
    TITLE_DESC
}

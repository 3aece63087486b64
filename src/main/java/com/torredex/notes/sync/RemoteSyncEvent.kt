/*
 * Serializable record of one remote change, naming the table and the id of the changed record.
 */
package com.torredex.notes.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RemoteSyncEvent(
    val id: Long,
    @SerialName("table_name")
    val tableName: String,
    @SerialName("record_id")
    val recordId: String,
)

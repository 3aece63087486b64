package com.torredex.notes.sync

/**
 * Field-for-field copy; a field added to the mutation reaches the request only if it is also
 * copied here.
 */
internal fun RemoteNoteMutation.toSaveRemoteNoteRpcRequest(): SaveRemoteNoteRpcRequest {
    return SaveRemoteNoteRpcRequest(
        id = id,
        userId = userId,
        title = title,
        content = content,
        imagePath = imagePath,
        isFavorite = isFavorite,
        isArchived = isArchived,
        isPinned = isPinned,
        color = color,
        backgroundPattern = backgroundPattern,
        createdAt = createdAt,
        clientUpdatedAt = clientUpdatedAt,
        deletedAt = deletedAt,
        lastModifiedByDeviceId = lastModifiedByDeviceId
    )
}

internal fun RemoteGroupMutation.toSaveRemoteGroupRpcRequest(): SaveRemoteGroupRpcRequest {
    return SaveRemoteGroupRpcRequest(
        id = id,
        userId = userId,
        name = name,
        color = color,
        iconName = iconName,
        createdAt = createdAt,
        clientUpdatedAt = clientUpdatedAt,
        deletedAt = deletedAt,
        lastModifiedByDeviceId = lastModifiedByDeviceId
    )
}

/**
 * deletedAt is copied as is, so a deleted membership is sent through the same save request as a
 * live one.
 */
internal fun RemoteMembershipMutation.toSaveRemoteMembershipRpcRequest(): SaveRemoteMembershipRpcRequest {
    return SaveRemoteMembershipRpcRequest(
        id = id,
        userId = userId,
        noteId = noteId,
        groupId = groupId,
        clientUpdatedAt = clientUpdatedAt,
        deletedAt = deletedAt,
        lastModifiedByDeviceId = lastModifiedByDeviceId
    )
}

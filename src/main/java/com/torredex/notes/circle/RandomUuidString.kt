package com.torredex.notes.circle

import java.util.UUID

/** A random (version 4) UUID in its 36-character text form. */
internal fun randomUuidString(): String = UUID.randomUUID().toString()

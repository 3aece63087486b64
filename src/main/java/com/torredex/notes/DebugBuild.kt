package com.torredex.notes

/**
 * Debug tools (sample notes in Settings) are on only when the `ralsara.debug` system property or
 * the `RALSARA_DEBUG` environment variable is `true`.
 */
fun isDebugBuild(): Boolean =
    (System.getProperty("ralsara.debug") ?: System.getenv("RALSARA_DEBUG")).toBoolean()

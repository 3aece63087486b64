package com.torredex.notes

/**
 * The version shown in the Settings footer: the project version of the pom (`<version>`), kept the
 * same by hand when the pom's version changes.
 */
fun appVersionName(): String = "0.0.1"

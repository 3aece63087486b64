/*
 * Database work on the JVM runs on the shared IO thread pool.
 */
package com.torredex.notes.data

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

val databaseDispatcher: CoroutineDispatcher = Dispatchers.IO

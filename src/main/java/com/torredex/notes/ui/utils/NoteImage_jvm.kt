/*
 * Renders a note image on desktop, choosing between a file on local disk and a remote reference. A
 * local file is decoded to an ImageBitmap on the IO dispatcher. Until decoding succeeds, or if it
 * fails, Coil's AsyncImage loads the same file instead. Any other reference is resolved through
 * the injected NoteImageRemoteDataSource and the result is passed to AsyncImage. A null or blank
 * URI renders nothing.
 */
package com.torredex.notes.ui.utils

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.DpSize
import coil3.compose.AsyncImage
import com.torredex.notes.sync.NoteImageRemoteDataSource
import java.io.File
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.compose.resources.decodeToImageBitmap
import org.koin.compose.koinInject

@Composable
fun NoteImage(
    imageUri: String?,
    contentDescription: String?,
    modifier: Modifier,
    contentScale: ContentScale,
    loadSizeHint: DpSize?,
) {
    if (imageUri.isNullOrBlank()) return

    val localFile = imageUri.toDesktopLocalFile()
    if (localFile != null) {
        val cacheKey = localFile.path
        // The modification time is a produceState key, so rewriting the file at the same path
        // triggers a fresh decode.
        val lastModified = localFile.lastModified()
        val image by produceState<ImageBitmap?>(initialValue = null, cacheKey, lastModified) {
            value =
                withContext(Dispatchers.IO) {
                    // A read or decode failure becomes null, which leaves the AsyncImage branch
                    // showing the file.
                    runCatching { localFile.readBytes().decodeToImageBitmap() }.getOrNull()
                }
        }
        if (image != null) {
            Image(
                bitmap = image!!,
                contentDescription = contentDescription,
                modifier = modifier,
                contentScale = contentScale,
            )
        } else {
            AsyncImage(
                model = localFile,
                contentDescription = contentDescription,
                modifier = modifier,
                contentScale = contentScale,
            )
        }
        // Returning here keeps a local file from reaching remote resolution.
        return
    }

    val noteImageRemoteDataSource: NoteImageRemoteDataSource = koinInject()
    // Falls back to the last known signed URL, then to the raw URI, when resolving fails.
    val resolvedImageUri by produceState<String?>(initialValue = imageUri, imageUri) {
        value =
            runCatching { noteImageRemoteDataSource.resolveImageUriForDisplay(imageUri) }
                .getOrElse {
                    runCatching { noteImageRemoteDataSource.getLastKnownSignedUrl(imageUri) }.getOrNull()
                        ?: imageUri
                }
    }
    if (resolvedImageUri.isNullOrBlank()) return
    AsyncImage(
        model = resolvedImageUri,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale,
    )
}

/**
 * Accepts a file: URI or an absolute path, and returns a File only when it names an existing
 * regular file; a relative path such as "notes/a.png" or a malformed URI yields null, so the
 * caller treats it as remote.
 */
private fun String.toDesktopLocalFile(): File? {
    return if (startsWith("file:", ignoreCase = true)) {
        runCatching { File(URI(this)) }.getOrNull()
    } else {
        runCatching { File(this).takeIf { it.isAbsolute } }.getOrNull()
    }?.takeIf { it.isFile }
}

/*
 * Implements the desktop side of the note editor: choosing and importing images, and saving
 * drawings as images. rememberNoteEditorPlatformActions bundles an image-pick callback and the
 * drawing saver into NoteEditorPlatformActions. Picking opens a native file dialog on the calling
 * thread. The copy and decode then run on the IO dispatcher in the composition's coroutine scope,
 * and the result is reported as a file URI, MIME type and aspect ratio. Drawings are painted into
 * an ARGB image and written as PNG. Both kinds of file go into per-kind folders under the user's
 * home directory, each under a random UUID name.
 */
package com.torredex.notes.ui.editor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.IntSize
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Dialog
import java.awt.FileDialog
import java.awt.Frame
import java.awt.Graphics2D
import java.awt.KeyboardFocusManager
import java.awt.RenderingHints
import java.awt.geom.Ellipse2D
import java.awt.geom.Path2D
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.ui.graphics.Color as ComposeColor

/**
 * The dialog's filename filter and importDesktopImage both check against this set; entries are
 * lowercase, so extensions are lowercased before testing.
 */
private val SUPPORTED_IMAGE_EXTENSIONS = setOf("png", "jpg", "jpeg", "gif", "webp", "bmp")

@Composable
internal fun rememberNoteEditorPlatformActions(
    onImagePicked: (String, String, Float?) -> Unit,
    onVoicePicked: (String, Long, String) -> Unit,
    onError: (String) -> Unit,
): NoteEditorPlatformActions {
    val scope = rememberCoroutineScope()

    // Keyed on the scope and every callback, so a changed callback yields a new actions object
    // instead of lambdas holding stale ones.
    return remember(scope, onImagePicked, onVoicePicked, onError) {
        NoteEditorPlatformActions(
            pickImage = {
                runCatching { chooseDesktopImage() }
                    .onSuccess { selectedImage ->
                        if (selectedImage != null) {
                            // Only the import is launched, tied to the composition's lifetime; a
                            // cancelled dialog returns null and reports nothing.
                            scope.launch {
                                // Any failure inside the import, including its require checks,
                                // becomes an onError message, with fixed text when the exception
                                // has no message.
                                runCatching { importDesktopImage(selectedImage) }
                                    .onSuccess { importedImage ->
                                        onImagePicked(
                                            importedImage.localUri,
                                            importedImage.mimeType,
                                            importedImage.aspectRatio,
                                        )
                                    }
                                    .onFailure { error ->
                                        onError(error.message ?: "Unable to import image.")
                                    }
                            }
                        }
                    }
                    .onFailure { error ->
                        onError(error.message ?: "Unable to open the image picker.")
                    }
            },
            saveDrawing = ::saveDesktopDrawing,
            canPickImage = true,
        )
    }
}

private fun chooseDesktopImage(): File? {
    // FileDialog has separate constructors for Frame and Dialog owners, so the focused window is
    // matched to one; any other case opens an unowned dialog.
    val ownerWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow
    val dialog = when (ownerWindow) {
        is Frame -> FileDialog(ownerWindow, "Choose an image", FileDialog.LOAD)
        is Dialog -> FileDialog(ownerWindow, "Choose an image", FileDialog.LOAD)
        else -> FileDialog(null as Frame?, "Choose an image", FileDialog.LOAD)
    }

    return try {
        dialog.directory = System.getProperty("user.home")
        // Matches the lowercased text after the last dot, e.g. "Photo.JPG" gives "jpg" and is
        // shown; a name without a dot gives "" and is hidden.
        dialog.setFilenameFilter { _, name ->
            val extension = name.substringAfterLast('.', "").lowercase()
            extension in SUPPORTED_IMAGE_EXTENSIONS
        }
        dialog.isMultipleMode = false
        // A LOAD dialog blocks until closed, so dialog.file is read only afterwards; null means
        // the user cancelled.
        dialog.isVisible = true
        val fileName = dialog.file ?: return null
        File(dialog.directory, fileName).takeIf(File::isFile)
    } finally {
        // Runs on every path, including the early null return.
        dialog.dispose()
    }
}

internal suspend fun importDesktopImage(source: File): ImportedDesktopImage = withContext(Dispatchers.IO) {
    // Checked again because the file can change between picking and import, and other internal
    // callers may pass any file.
    require(source.isFile) { "The selected image is no longer available." }
    val extension = source.extension.lowercase()
    require(extension in SUPPORTED_IMAGE_EXTENSIONS) {
        "Choose a PNG, JPEG, GIF, WebP, or BMP image."
    }

    val destinationDirectory = desktopEditorMediaDirectory("images")
    // Keeps the source extension but uses a random name, so importing the same file twice makes
    // two copies.
    val destination = File(destinationDirectory, "image-${UUID.randomUUID()}.$extension")
    val sourcePath = source.toPath()
    val destinationPath = destination.toPath()
    Files.copy(sourcePath, destinationPath, StandardCopyOption.REPLACE_EXISTING)

    // Probes the source rather than the copy; a null or non-image result falls back to the
    // extension map, e.g. "webp" gives "image/webp".
    val detectedMimeType = Files.probeContentType(sourcePath)
    val mimeType = detectedMimeType?.takeIf { it.startsWith("image/") } ?: imageMimeType(extension)
    // Width over height, e.g. 1920x1080 gives about 1.78; an undecodable file, zero height or a
    // read error gives null instead of failing the import.
    val aspectRatio = runCatching {
        ImageIO.read(source)?.let { image ->
            if (image.height > 0) image.width / image.height.toFloat() else null
        }
    }.getOrNull()

    ImportedDesktopImage(
        localUri = destination.toURI().toString(),
        mimeType = mimeType,
        aspectRatio = aspectRatio,
    )
}

private suspend fun saveDesktopDrawing(
    strokes: List<DrawingStroke>,
    size: IntSize,
    backgroundColor: ComposeColor,
): String? = withContext(Dispatchers.IO) {
    // Empty drawings and zero-sized canvases write nothing and return null.
    if (strokes.isEmpty() || size.width <= 0 || size.height <= 0) return@withContext null

    val image = BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB)
    val graphics = image.createGraphics()
    try {
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)
        // The background is painted first so that strokes recoloured to it cover earlier ink.
        graphics.color = Color(backgroundColor.toArgb(), true)
        graphics.fillRect(0, 0, size.width, size.height)
        // Eraser strokes (unspecified ink) take the canvas colour.
        strokes.forEach { stroke ->
            graphics.drawStroke(stroke.copy(color = stroke.color.takeOrElse { backgroundColor }))
        }
    } finally {
        // The pixels stay in the image after the graphics context is disposed.
        graphics.dispose()
    }

    val destination = File(desktopEditorMediaDirectory("drawings"), "drawing-${UUID.randomUUID()}.png")
    // ImageIO.write returns false when no PNG writer is found, and that becomes an exception here.
    check(ImageIO.write(image, "png", destination)) { "Unable to encode drawing." }
    destination.toURI().toString()
}

private fun Graphics2D.drawStroke(stroke: DrawingStroke) {
    if (stroke.points.isEmpty()) return

    // Widths below one pixel are raised to one, so thin strokes stay visible.
    val lineWidth = stroke.widthPx.coerceAtLeast(1f)
    color = Color(stroke.color.toArgb(), true)
    this.stroke = BasicStroke(
        lineWidth,
        when (stroke.cap) {
            // Round and any other cap map to CAP_ROUND.
            StrokeCap.Butt -> BasicStroke.CAP_BUTT
            StrokeCap.Square -> BasicStroke.CAP_SQUARE
            else -> BasicStroke.CAP_ROUND
        },
        BasicStroke.JOIN_ROUND,
    )

    // A single point is drawn as a dot of the stroke's width.
    if (stroke.points.size == 1) {
        // The dot is centred on the point, e.g. point (10,10) with width 4 fills a circle at (8,8)
        // of size 4.
        val point = stroke.points.first()
        fill(
            Ellipse2D.Float(
                point.x - lineWidth / 2f,
                point.y - lineWidth / 2f,
                lineWidth,
                lineWidth,
            ),
        )
        return
    }

    // The remaining points are joined in order by straight segments, and round joins soften the
    // corners.
    val path = Path2D.Float()
    val first = stroke.points.first()
    path.moveTo(first.x.toDouble(), first.y.toDouble())
    stroke.points.drop(1).forEach { point ->
        path.lineTo(point.x.toDouble(), point.y.toDouble())
    }
    draw(path)
}

private fun desktopEditorMediaDirectory(name: String): File {
    // Images and drawings share this root, and name selects the subfolder.
    val directory = File(System.getProperty("user.home"), ".ralsara/editor-media/$name")
    if (!directory.exists()) {
        // When mkdirs fails, the exception it raises reaches onError during an image import.
        check(directory.mkdirs()) { "Unable to create the Liquid Notes media folder." }
    }
    return directory
}

/**
 * Unknown extensions fall back to PNG, and "png" itself takes that branch.
 */
private fun imageMimeType(extension: String): String =
    when (extension) {
        "jpg", "jpeg" -> "image/jpeg"
        "gif" -> "image/gif"
        "webp" -> "image/webp"
        "bmp" -> "image/bmp"
        else -> "image/png"
    }

/**
 * Drawings are saved as PNG files; the type follows the file's extension.
 */
internal fun drawingMimeType(uri: String): String =
    imageMimeType(uri.substringAfterLast('.', "png").lowercase())

/*
 * Wraps blocks as items to render, where one block keeps its own id as the key and several image
 * blocks share one grouped item.
 */
package com.torredex.notes.ui.editor

internal sealed interface EditorRenderItem {
    val key: String

    data class SingleBlock(
        val block: EditorBlock,
    ) : EditorRenderItem {
        override val key: String = block.id
    }

    data class ImageGroup(
        val blocks: List<ImageBlock>,
    ) : EditorRenderItem {
        /**
         * The key joins member ids, so ids a and b give image-group-a-b and the key changes
         * whenever the group's members change.
         */
        override val key: String = blocks.joinToString(
            separator = "-",
            prefix = "image-group-",
        ) { block -> block.id }
    }
}

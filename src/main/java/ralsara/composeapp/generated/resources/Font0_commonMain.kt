/*
 * Declares lazily built FontResource handles on Res.font. Each has an id of the form "font:<name>"
 * and one ResourceItem that points at a file under the font folder, with no qualifiers and -1
 * passed for both trailing numbers. The lazy delegate creates each handle on first access and
 * caches it. Only the four inter_ handles are internal; the rest are private to this file.
 */
package ralsara.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * The property name uses underscores where the file path uses hyphens, so INTER_LICENSE maps to
 * INTER-LICENSE.txt; the id string follows the property name, not the path.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
private val Res.font.INTER_LICENSE:FontResource by lazy {
      FontResource(
  "font:INTER_LICENSE",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/font/INTER-LICENSE.txt", -1, -1),
    )
)
}

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
private val Res.font.README:FontResource by lazy {
      FontResource(
  "font:README",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/font/README.md", -1, -1),
    )
)
}

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
private val Res.font.download_fonts:FontResource by lazy {
      FontResource(
  "font:download_fonts",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/font/download-fonts.ps1", -1, -1),
    )
)
}

/**
 * Each weight gets its own resource rather than a qualifier, so callers pick bold, medium, regular
 * or semibold by choosing the property.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.font.inter_bold:FontResource by lazy {
      FontResource(
  "font:inter_bold",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/font/inter_bold.ttf", -1, -1),
    )
)
}

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.font.inter_medium:FontResource by lazy {
      FontResource(
  "font:inter_medium",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/font/inter_medium.ttf", -1, -1),
    )
)
}

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.font.inter_regular:FontResource by lazy {
      FontResource(
  "font:inter_regular",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/font/inter_regular.ttf", -1, -1),
    )
)
}

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.font.inter_semibold:FontResource by lazy {
      FontResource(
  "font:inter_semibold",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/font/inter_semibold.ttf", -1, -1),
    )
)
}

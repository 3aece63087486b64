/*
 * Declares lazily built DrawableResource handles on Res.drawable. Each handle pairs an id of the
 * form "drawable:<name>" with exactly one ResourceItem that has no qualifiers and a path under the
 * drawable folder. A handle is created on first read, and the same instance is returned
 * afterwards.
 */
package ralsara.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Private, so only code in this file can read it; the empty qualifier set makes this single file
 * the variant for every environment.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
private val Res.drawable.compose_multiplatform:DrawableResource by lazy {
      DrawableResource(
  "drawable:compose_multiplatform",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/drawable/compose-multiplatform.xml", -1, -1),
    )
)
}

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
private val Res.drawable.ic_chart:DrawableResource by lazy {
      DrawableResource(
  "drawable:ic_chart",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/drawable/ic_chart.xml", -1, -1),
    )
)
}

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
private val Res.drawable.ic_home:DrawableResource by lazy {
      DrawableResource(
  "drawable:ic_home",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/drawable/ic_home.xml", -1, -1),
    )
)
}

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
private val Res.drawable.ic_notes:DrawableResource by lazy {
      DrawableResource(
  "drawable:ic_notes",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/drawable/ic_notes.xml", -1, -1),
    )
)
}

/**
 * Internal, unlike the handles above, so other files in the module can read it; its path ends in
 * .webp rather than .xml.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.drawable.liquid_notes_launcher:DrawableResource by lazy {
      DrawableResource(
  "drawable:liquid_notes_launcher",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/drawable/liquid_notes_launcher.webp", -1, -1),
    )
)
}

/*
 * Empty drawable, string and font objects act as receivers for generated resource properties.
 */
package ralsara.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi

@InternalResourceApi
internal object Res {
  object drawable
  object string
  object font
}

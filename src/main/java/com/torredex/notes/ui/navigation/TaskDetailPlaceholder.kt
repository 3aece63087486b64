/*
 * Placeholder body for the task detail destination: it decodes the back stack entry's arguments
 * into Screen.TaskDetail and shows the task ID as plain text.
 */
package com.torredex.notes.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute

object TaskDetailPlaceholder {

  val taskDetailContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    val args = backStackEntry.toRoute<Screen.TaskDetail>()
    Text(text = "Task Detail Screen - ID: ${args.taskId}")
    Unit
  }
}

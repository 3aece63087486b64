package com.torredex.notes.ui.navigation

import androidx.navigation.NavHostController
import com.torredex.notes.AppLaunchAction
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

// Waits until the nav graph has a back stack entry before handling the launch action.
internal class AppNavigationCollector(
    private val navController: NavHostController,
    private val onOpenNote: (Long) -> Unit,
) : FlowCollector<AppLaunchAction> {
    override suspend fun emit(value: AppLaunchAction) {
        // first() only suspends until an entry is emitted. The entry itself is discarded, so this
        // serves purely as a readiness gate.
        navController.currentBackStackEntryFlow.first()
        handleLaunchAction(navController, value, onOpenNote)
    }
}

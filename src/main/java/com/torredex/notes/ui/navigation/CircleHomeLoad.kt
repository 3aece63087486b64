/*
 * Starts the circle view model's home load from a suspending call site.
 */
package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.CircleViewModel

suspend fun loadCircleHome(circleViewModel: CircleViewModel) {
    circleViewModel.loadHome()
}

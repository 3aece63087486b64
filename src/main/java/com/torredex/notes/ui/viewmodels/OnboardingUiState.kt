/*
 * Holds onboarding screen state: page index, sign-in progress and error text.
 */
package com.torredex.notes.ui.viewmodels

data class OnboardingUiState(
    val currentPage: Int = 0,
    val isSigningIn: Boolean = false,
    val errorMessage: String? = null,
)

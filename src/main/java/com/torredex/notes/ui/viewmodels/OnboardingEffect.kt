/*
 * Defines one-off onboarding events; Finish is the only event.
 */
package com.torredex.notes.ui.viewmodels

sealed interface OnboardingEffect {
    data object Finish : OnboardingEffect
}

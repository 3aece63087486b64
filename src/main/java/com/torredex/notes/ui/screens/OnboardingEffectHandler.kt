/*
 * Turns an onboarding effect into a callback, where Finish invokes onFinished.
 */
package com.torredex.notes.ui.screens

import com.torredex.notes.ui.viewmodels.OnboardingEffect

internal fun handleOnboardingEffect(effect: OnboardingEffect, onFinished: () -> Unit) {
    when (effect) {
        OnboardingEffect.Finish -> onFinished()
    }
}

// Stand-in for com.kyant.backdrop.effects (see ../Backdrop.kt): the glass effects, which need GPU
// shaders the desktop build doesn't have. They change nothing.
package com.kyant.backdrop.effects

import com.kyant.backdrop.BackdropEffectScope

fun BackdropEffectScope.vibrancy() {}

fun BackdropEffectScope.blur(radius: Float) {}

fun BackdropEffectScope.lens(refractionHeight: Float, refractionAmount: Float, depthEffect: Boolean = false) {}

/*
 * Loads four slide animations from resources when constructed and lets callers hook callbacks onto
 * any one of them. The listener runs toTop when the animation starts and toBottom when it ends,
 * and it ignores repeats. Either callback may be null.
 */
package com.veltazo.util

import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.veltazo.R

class SlideAnimations(context: Context) {
    val slideUpBottom: Animation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_up_bottom)
    val slideDownBottom: Animation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_down_bottom)
    val slideUpTop: Animation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_up_top)
    val slideDownTop: Animation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_down_top)

    class SlideAnimationListener(private val toTop: (() -> Unit)?, private val toBottom: (() -> Unit)?) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            toTop?.invoke()
        }

        override fun onAnimationEnd(animation: Animation?) {
            toBottom?.invoke()
        }

        override fun onAnimationRepeat(animation: Animation?) = Unit
    }

    /**
     * Replaces any listener already set on the animation and returns that same animation for
     * chaining.
     */
    fun attachListener(toTop: (() -> Unit)?, toBottom: (() -> Unit)?, animation: Animation) =
        animation.apply {
            setAnimationListener(SlideAnimationListener(toTop, toBottom))
        }
}

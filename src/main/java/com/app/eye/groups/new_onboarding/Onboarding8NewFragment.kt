/*
 * Plays a four-stage progress animation on the onboarding bar, shows its value as a percentage,
 * and then moves on to screen 9. onViewCreated builds the AnimatorSet into the shared set field,
 * starts it and attaches the end listener. onDestroyView removes the listeners and cancels the
 * set. The progress view feeds each new value to valueListener, and back returns to screen 7.
 */
package com.app.eye.groups.new_onboarding

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.utils.AnalyticsFragment

class Onboarding8NewFragment : AnalyticsFragment(R.layout.new_onboarding8) {

    /**
     * Assigned and started in onViewCreated and cancelled in onDestroyView; being lateinit, it
     * must be set before the view is torn down or onDestroyView throws.
     */
    lateinit var set : AnimatorSet

    override fun onResume() {
        super.onResume()
        Amplitude.getInstance().logEvent("showNewOnbording8")
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The progress view reports its value to valueListener, so the percent label follows the
        // animated bar.
        requireView().findViewById<OnBoardingProgressView>(R.id.progress).setValueListener(::valueListener)

        set = createAnimatorSet()
        set.start()
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {

            }

            // Move on to the next screen shortly after the progress animation finishes
            override fun onAnimationEnd(animator: Animator) {
                // Navigation waits 900 ms after the bar hits 100%; a cancelled animation never
                // navigates, nor does a screen left in those 900 ms.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (view != null)
                        App.INSTANCE.outerCicerone.router.navigateTo(Screens.NewOnBoardingScreens.Onboarding9Screen())
                }, 900)
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationRepeat(animator: Animator) {

            }

        })

        requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            // Returns to the existing screen 7 entry rather than pushing a new copy.
            App.INSTANCE.outerCicerone.router.backTo(Screens.NewOnBoardingScreens.Onboarding7Screen())
        }
    }

    // Leaving the screen stops the progress, without the end listener's move to screen 9.
    override fun onDestroyView() {
        set.removeAllListeners()
        set.cancel()
        super.onDestroyView()
    }

    /**
     * Turns the 0..1 fraction into a truncated percentage, e.g. 0.456 becomes 45.6, then 45, shown
     * as 45%.
     */
    fun valueListener(value : Float) {
        if(requireView().findViewById<TextView>(R.id.percents)!=null)
        requireView().findViewById<TextView>(R.id.percents).text = "${(value * 100).toInt()}%"
    }

    /**
     * Builds four linear segments, each starting where the last stopped: 0 to 0.45 in 1500 ms, to
     * 0.65 in 1000 ms, to 0.8 in 1900 ms, then to 1 in 700 ms, 5100 ms in all. Speed varies, e.g.
     * 0.3 per second in the first segment against about 0.08 per second in the third.
     */
    private fun createAnimatorSet() : AnimatorSet{
        val set = AnimatorSet()
        val animator1 = ObjectAnimator()
        animator1.setFloatValues(0f, 0.45f)
        animator1.interpolator = LinearInterpolator()

        animator1.setTarget(requireView().findViewById<OnBoardingProgressView>(R.id.progress))
        // ObjectAnimator drives the property by name, so the progress view needs a
        // setProgress(Float) setter.
        animator1.propertyName = "progress"
        animator1.duration = 1500

        val animator2 = ObjectAnimator()
        animator2.setFloatValues(0.45f, 0.65f)
        animator2.interpolator = LinearInterpolator()

        animator2.setTarget(requireView().findViewById<OnBoardingProgressView>(R.id.progress))
        animator2.propertyName = "progress"
        animator2.duration = 1000

        val animator3 = ObjectAnimator()
        animator3.setFloatValues(0.65f, 0.8f)
        animator3.interpolator = LinearInterpolator()

        animator3.setTarget(requireView().findViewById<OnBoardingProgressView>(R.id.progress))
        animator3.propertyName = "progress"
        animator3.duration = 1900

        val animator4 = ObjectAnimator()
        animator4.setFloatValues(0.8f, 1f)
        animator4.interpolator = LinearInterpolator()

        animator4.setTarget(requireView().findViewById<OnBoardingProgressView>(R.id.progress))
        animator4.propertyName = "progress"
        animator4.duration = 700


        // Sequential play keeps the segments in order, so the end listener fires once the bar
        // reaches 1.
        set.playSequentially(animator1, animator2, animator3, animator4)
        return set
    }
}

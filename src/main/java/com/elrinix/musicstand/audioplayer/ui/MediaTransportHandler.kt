/*
 * Connects the audio position seek bar and the start and end loop seek bars to the player reached
 * through AudioPlayerInterfaceProvider. It keeps a floating time label and the loop box padding in
 * step with the thumbs. The constructor installs three listeners and links the bars to each other.
 * A drag on the position bar is clamped to the buffered point, to the loop bounds and to one
 * second before the end, and the player seeks only on release. Loop drags send live bounds with
 * the flag false and commit them with true on release. The public flags let outside code mark
 * programmatic changes or see whether a drag is in progress.
 */
package com.elrinix.musicstand.audioplayer.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.elrinix.musicstand.views.EndLoopSeekBar
import com.elrinix.musicstand.views.StartLoopSeekBar

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * thumbWidth and loopBoxShift are pixel offsets used when turning thumb progress into label and
 * loop box positions.
 */
class MediaTransportHandler(
        private val audioSeekBar: SeekBar,
        private val startLoopSeekBar: StartLoopSeekBar,
        private val endLoopSeekBar: EndLoopSeekBar,
        private val loopTime: TextView,
        private val loopBoxContainer: View,
        private val thumbWidth: Int,
        private val loopBoxShift: Int,
        private val audioPlayerInterfaceProvider: AudioPlayerInterfaceProvider)
{

    /**
     * True from touch start to touch stop on the position bar; only the position listener sets it
     * here.
     */
    var trackingAudioPositionChange = false
    var performingLoopAdjustment = false
    /**
     * Makes one programmatic progress change on the position bar go through the clamping path as
     * if a user made it. The listener clears it after that change, but only while the service is
     * bound and the interface is non-null.
     */
    var performingSeek = false
    /**
     * Set by the first event that hits a loop bound and cleared by the next in-bounds event. While
     * it is set, newProgress keeps its raw value instead of snapping to the bound.
     */
    private var clamped = false

    /**
     * Shared by showView and hideView, which cancel it first, so two fades started through them
     * never run at once.
     */
    private var fadeAnimator: ValueAnimator? = null

    private val positionSeekBarOnSeekBarChangeListener: SeekBar.OnSeekBarChangeListener =
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    var newProgress = progress

                    val audioPlayerInterface = audioPlayerInterfaceProvider.audioPlayerInterface
                    val audioPlayerServiceBound = audioPlayerInterfaceProvider.audioPlayerServiceBound
                    var validAdjustment = true
                    // Corrections apply only to user drags or a marked programmatic seek; other
                    // progress updates pass through unchanged.
                    if (audioPlayerServiceBound && audioPlayerInterface != null &&
                            (fromUser || performingSeek)) {
                        // check if position is past buffered point, if so
                        // reset to buffered point
                        val secondaryProgress = audioSeekBar.secondaryProgress
                        // Example: with secondaryProgress 30000, a drag to 45000 puts the bar back
                        // at 30000.
                        if (newProgress > secondaryProgress) {
                            newProgress = secondaryProgress
                            audioSeekBar.progress = newProgress
                        }
                        if (audioPlayerInterface.isLoopingEnabled) {
                            // Clamp position to the loop bounds if looping is enabled
                            val startLoop = audioPlayerInterface.startLoop
                            // With a loop from 10000 to 20000, a drag to 8000 snaps the bar to
                            // 10000 and marks the event invalid, so the label is not moved.
                            if (newProgress <= startLoop) {
                                audioSeekBar.progress = startLoop
                                if (!clamped) {
                                    newProgress = startLoop
                                    clamped = true
                                }
                                validAdjustment = false
                            }
                            val endLoop = audioPlayerInterface.endLoop
                            if (newProgress >= endLoop) {
                                audioSeekBar.progress = endLoop
                                if (!clamped) {
                                    newProgress = endLoop
                                    clamped = true
                                }
                                validAdjustment = false
                            }
                        }
                        // Keeps the position at least one second before the end: with duration
                        // 180000, a progress of 179500 becomes 179000. minOf keeps any lower value
                        // already set by a loop clamp.
                        if (newProgress > audioPlayerInterface.duration - 1000) {
                            newProgress = audioPlayerInterface.duration - 1000
                            audioSeekBar.progress = minOf(audioSeekBar.progress, newProgress)
                        }
                        if (validAdjustment) {
                            clamped = false
                        }
                        if (performingSeek) {
                            performingSeek = false
                        }
                    }
                    // The posted runnable runs after this callback. Its text comes from the
                    // captured progress, but its position comes from the bar's progress at the
                    // moment the runnable runs.
                    if (fromUser && validAdjustment) {
                        val finalNewProgress = newProgress
                        loopBoxContainer.post(Runnable {
                            val newPositionInPixels = Math.round(scaleSeekBarProgress(seekBar))
                            loopTime.text = formatAudioTime(finalNewProgress)
                            loopTime.x = newPositionInPixels - loopTime.width.toFloat() / 2
                        })
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    loopTime.text = formatAudioTime(seekBar.progress)
                    // Centres the label horizontally over the thumb before fading it in.
                    loopTime.x = (Math.round(scaleSeekBarProgress(seekBar)) - loopTime.width / 2).toFloat()
                    showView(loopTime)
                    trackingAudioPositionChange = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    hideView(loopTime)
                    val audioPlayerInterface = audioPlayerInterfaceProvider.audioPlayerInterface
                    if (audioPlayerInterfaceProvider.audioPlayerServiceBound && audioPlayerInterface != null) {
                        // Seeking happens only here, on release, and never during the drag.
                        audioPlayerInterface.seekTo(seekBar.progress)
                    }
                    trackingAudioPositionChange = false
                }
            }

    private val startLoopOnSeekBarChangeListener: SeekBar.OnSeekBarChangeListener =
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // A start thumb at the bar's max is skipped, so the loop box and label stay
                    // where they were.
                    if (audioPlayerInterfaceProvider.audioPlayerServiceBound
                            && progress != seekBar.max) {
                        loopBoxContainer.post(Runnable {
                            // The box's left padding equals the thumb's pixel position, so its
                            // left edge follows the start thumb; the label is moved back by
                            // loopBoxShift because scaleSeekBarProgress added it.
                            val newPositionInPixels = Math.round(scaleSeekBarProgress(seekBar))
                            // move the left edge of the loop box to the start loop thumb
                            loopBoxContainer.setPadding(newPositionInPixels, loopBoxContainer.paddingTop,
                                    loopBoxContainer.paddingRight, loopBoxContainer.paddingBottom)
                            loopTime.text = formatAudioTime(progress)
                            loopTime.x = newPositionInPixels - loopBoxShift - loopTime.width.toFloat() / 2
                        })
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    // While this is set, the end loop listener also forwards changes that do not
                    // come from the user.
                    performingLoopAdjustment = true
                    loopTime.text = formatAudioTime(seekBar.progress)
                    loopTime.x = (Math.round(scaleSeekBarProgress(seekBar)) - loopBoxShift - loopTime.width.toFloat() / 2).toFloat()
                    showView(loopTime)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    performingLoopAdjustment = false
                    val audioPlayerInterface = audioPlayerInterfaceProvider.audioPlayerInterface

                    // hide loop time text
                    hideView(loopTime)

                    // apply the new loop bounds and seek to the start of the loop
                    if (audioPlayerInterfaceProvider.audioPlayerServiceBound && audioPlayerInterface != null) {
                        // Both bounds are sent with the flag true, and then playback jumps to the
                        // start value the player reports back.
                        audioPlayerInterface.setStartLoop(seekBar.progress, true)
                        audioPlayerInterface.setEndLoop(endLoopSeekBar.progress, true)
                        audioPlayerInterface.seekTo(audioPlayerInterface.startLoop)
                    }

                }
            }

    private val endLoopOnSeekBarChangeListener: SeekBar.OnSeekBarChangeListener =
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    val audioPlayerInterface = audioPlayerInterfaceProvider.audioPlayerInterface
                    // Does nothing while unbound, while the player's endLoop is 0, or at progress
                    // 0.
                    if (!audioPlayerInterfaceProvider.audioPlayerServiceBound
                            || audioPlayerInterface == null
                            || audioPlayerInterface.endLoop == 0
                            || progress == 0) {
                        return
                    }

                    if (fromUser || performingLoopAdjustment) {
                        // During the drag, start is pushed down whenever the end moves below it,
                        // so start stays at or below end.
                        if (progress < audioPlayerInterface.startLoop) {
                            audioPlayerInterface.setStartLoop(progress, false)
                        }
                        audioPlayerInterface.setEndLoop(progress, false)
                    }
                    loopBoxContainer.post(Runnable {
                        // Right padding is the distance from the thumb to the bar's right edge: a
                        // width of 1000 with the thumb at 700 pixels gives 300.
                        val newPositionInPixels = seekBar.width - Math.round(scaleSeekBarProgress(seekBar))
                        loopBoxContainer.setPadding(loopBoxContainer.paddingLeft,
                                loopBoxContainer.paddingTop, newPositionInPixels,
                                loopBoxContainer.paddingBottom)
                        loopTime.text = formatAudioTime(progress)
                        // The label is moved right by loopBoxShift, mirroring the start bar, which
                        // moves it left.
                        loopTime.x = Math.round(scaleSeekBarProgress(seekBar)) + loopBoxShift - loopTime.width.toFloat() / 2
                    })
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    performingLoopAdjustment = true
                    loopTime.text = formatAudioTime(seekBar.progress)
                    loopTime.x = (Math.round(scaleSeekBarProgress(seekBar)) + loopBoxShift - loopTime.width.toFloat() / 2)
                    showView(loopTime)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    val audioPlayerInterface = audioPlayerInterfaceProvider.audioPlayerInterface
                    performingLoopAdjustment = false

                    // hide loop time text
                    hideView(loopTime)

                    // apply the new loop bounds
                    if (audioPlayerInterfaceProvider.audioPlayerServiceBound && audioPlayerInterface != null) {
                        audioPlayerInterface.setStartLoop(startLoopSeekBar.progress, true)
                        audioPlayerInterface.setEndLoop(seekBar.progress, true)

                        // if current playback position is outside the loop, reset playback to start of loop
                        if (audioPlayerInterface.currentPosition > audioPlayerInterface.endLoop
                                || audioPlayerInterface.currentPosition < audioPlayerInterface.startLoop) {
                            audioPlayerInterface.seekTo(audioPlayerInterface.startLoop)
                        }

                        // if audio is not playing, adjust playback position to match the seek bar position
                        // (audio not playing == audio paused)
                        if (!audioPlayerInterface.isPlaying) {
                            // When paused, this second seek overrides the loop-start seek made
                            // just above.
                            audioPlayerInterface.seekTo(audioSeekBar.progress)
                        }
                    }
                }
            }

    /**
     * startLoopSeekBar is given both other bars; endLoopSeekBar is given the position bar and the
     * start bar.
     */
    init {
        // set listeners
        audioSeekBar.setOnSeekBarChangeListener(positionSeekBarOnSeekBarChangeListener)
        startLoopSeekBar.setOnSeekBarChangeListener(startLoopOnSeekBarChangeListener)
        endLoopSeekBar.setOnSeekBarChangeListener(endLoopOnSeekBarChangeListener)

        startLoopSeekBar.setAudioSeekBar(audioSeekBar)
        startLoopSeekBar.setEndLoopSeekBar(endLoopSeekBar)

        endLoopSeekBar.setAudioSeekBar(audioSeekBar)

        endLoopSeekBar.setStartLoopSeekBar(startLoopSeekBar)
    }

    // Horizontal pixel position of the seek bar's thumb, shifted by the loop box offset
    private fun scaleSeekBarProgress(seekBar: SeekBar): Float {
        val progress = seekBar.progress
        val max = seekBar.max
        val progressPercent = progress.toFloat() / max
        // Usable track width is the bar width minus its padding and thumbWidth, plus twice the
        // thumb offset. Width 500, padding 20 on each side, thumbWidth 40 and thumbOffset 20 give
        // 460, so progress 50 of 100 gives 230 pixels before loopBoxShift and thumbOffset are
        // added.
        val seekbarWidth =
                seekBar.width - seekBar.paddingLeft - seekBar.paddingRight - thumbWidth + seekBar.thumbOffset * 2
        val progressPixels = progressPercent * seekbarWidth
        return progressPixels + loopBoxShift + seekBar.thumbOffset
    }

    /**
     * Drops leftover milliseconds and does not split off hours: 125999 gives 02:05 and 3725000
     * gives 62:05.
     */
    private fun formatAudioTime(millis: Int): String {
        return String.format(Locale.US, "%02d:%02d",
                TimeUnit.MILLISECONDS.toSeconds(millis.toLong()) / 60,
                TimeUnit.MILLISECONDS.toSeconds(millis.toLong()) % 60)
    }

    /**
     * Restarts from alpha 0 even if the view was partway through a fade, then fades in over 200
     * ms.
     */
    private fun showView(view: View) {
        fadeAnimator?.cancel()
        view.alpha = 0f
        view.visibility = View.VISIBLE
        val alphaAnimation = ValueAnimator.ofFloat(0f, 1f)
        fadeAnimator = alphaAnimation
        alphaAnimation.duration = 200
        alphaAnimation.addUpdateListener({ valueAnimator -> view.alpha = valueAnimator.animatedValue as Float })
        alphaAnimation.start()
    }

    /**
     * Cancelling an animator also calls onAnimationEnd, so a showView that interrupts this fade
     * first makes the view INVISIBLE and then sets it VISIBLE again.
     */
    private fun hideView(view: View) {
        fadeAnimator?.cancel()
        view.alpha = 1f
        val alphaAnimation = ValueAnimator.ofFloat(1f, 0f)
        fadeAnimator = alphaAnimation
        alphaAnimation.duration = 200
        alphaAnimation.addUpdateListener({ valueAnimator -> view.alpha = valueAnimator.animatedValue as Float })
        alphaAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                view.visibility = View.INVISIBLE
            }
        })
        alphaAnimation.start()
    }

    companion object
}

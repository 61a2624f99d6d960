/*
 * Shows a like/dislike rating bar whose two icons each drive a Lottie animation through
 * press-and-hold gestures, then leads to a thank-you cross-fade, a fade-out or contact options. A
 * RatingTouchListener turns touch events into calls on a LottieRatingAnimation, which reports back
 * through reset, progress and complete callbacks that the view wires in its init block. bind must
 * run before the icons are used, since it supplies the docsOnly flag and click handlers that later
 * callbacks read. dismiss shares the dismissPending and dismissFinished state with the positive
 * animation's completion callback, so a dismiss during a forward play is carried out only when
 * that play ends.
 */
package com.melvinia.beacon.internal.presentation.ui.article.rating

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.Button
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import beacon.koin.BeaconKoinComponent
import com.airbnb.lottie.LottieAnimationView
import com.melvinia.beacon.ui.R
import contact.ContactOptionsView
import kotlin.math.abs
import kotlin.math.round as rint
import kotlin.properties.Delegates
import app.common.LabelResolver
import org.koin.core.component.inject
import view.extensions.crossFade
import view.extensions.fadeOut
import view.extensions.setGone
import view.extensions.makeVisible
import view.extensions.setOpaque
import view.extensions.setThrottledClickListener
import view.extensions.showWithSlide

@SuppressLint("ClickableViewAccessibility")
internal class ArticleRatingView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), BeaconKoinComponent {

  /**
   * Delegates.notNull makes any read before bind throw IllegalStateException; showContactOptions
   * reads it when the negative animation completes.
   */
  private var docsOnly: Boolean by Delegates.notNull()
  /**
   * positiveClick and negativeClick are attached to the icons in bind, while onSearchClick and
   * onTalkClick go to the contact options shown after a completed negative rating.
   */
  internal data class RatingViewClicks(
    val positiveClick: (View) -> Unit,
    val negativeClick: (View) -> Unit,
    val onSearchClick: (View) -> Unit,
    val onTalkClick: (View) -> Unit
  )

  /**
   * Plays one LottieAnimationView in phases: from 0 up to the threshold, a back-and-forth loop
   * inside the threshold range while held, then forward to the end or back to 0.
   */
  private class LottieRatingAnimation(private val lottieAnimationView: LottieAnimationView) {

    companion object {
      /**
       * Progress range of the like/dislike animation that is looped while the button is held
       */
      private val thresholdRange = 0.4F..0.55F
    }

    // Mirrors the touch listener's pressed flag; the loop starts only while it is true.
    var loopEnabled: Boolean = false
    // Makes onProgress fire once per reverse play; cleared whenever a playback is at fraction 0.
    private var progressReported = false
    // No-op defaults let the callbacks be assigned after construction, as the view's init does.
    var onReset: () -> Unit = { }
    var onProgress: (Float) -> Unit = { }
    var onComplete: () -> Unit = { }

    init {
      lottieAnimationView.addAnimatorUpdateListener {
        onAnimationUpdate(it)
      }
    }

    private fun onAnimationUpdate(animator: ValueAnimator) {
      // Rounds to two decimals so a frame can match the threshold exactly: 0.4012 becomes
      // rint(40.12) / 100 = 0.4.
      fun Float.round(): Float = rint(times(100)) / 100

      val progress = currentProgress().round()
      when (animator.animatedFraction) {
        0F -> {
          progressReported = false
          onReset()
        }
        1F -> {
          if (isCompleted()) {
            onComplete()
          }
        }
        else -> if (loopEnabled) {
          when (progress) {
            thresholdRange.start -> {
              startLooping()
            }
          }
        } else {
          // Reports the start of a reverse once; the view uses it to slide the icon back in.
          if (isReversing() && !progressReported) {
            progressReported = true
            onProgress(normalizedProgress())
          }
        }
      }
    }

    fun playForward() {
      lottieAnimationView.apply {
        repeatCount = 0
        speed = 1F
        // Starts from the current frame, so a release during the hold or the loop finishes from
        // there rather than from 0.
        setMinAndMaxProgress(progress, 1F)
        playAnimation()
      }
    }

    // Maps progress onto the threshold: 0.2 gives 0.2 / 0.4 = 0.5, so the icon slides back over
    // half of revertAnimInDelay.
    fun normalizedProgress(): Float = currentProgress() / thresholdRange.start
    fun currentProgress(): Float = lottieAnimationView.progress
    // A reverse play that ends is not counted as completion.
    fun isCompleted(): Boolean = !isReversing() && lottieAnimationView.progress == 1F

    fun isReversing(): Boolean = lottieAnimationView.speed < 0F

    fun playToThreshold() {
      lottieAnimationView.apply {
        repeatCount = 0
        speed = 1F
        setMinAndMaxProgress(0F, thresholdRange.start)
        playAnimation()
      }
    }

    fun startLooping() {
      // The loop passes 0.4 on every cycle, so the INFINITE check keeps playback from being
      // restarted each time.
      if (loopEnabled && lottieAnimationView.repeatCount != ValueAnimator.INFINITE) {
        lottieAnimationView.apply {
          repeatMode = ValueAnimator.REVERSE
          repeatCount = ValueAnimator.INFINITE
          speed = 1F
          val range = thresholdRange
          setMinAndMaxProgress(range.start, range.endInclusive)
          playAnimation()
        }
      }
    }

    fun playReverse() {
      lottieAnimationView.apply {
        repeatCount = 0
        speed = -1F
        // Runs from the current frame back to 0 at speed -1.
        setMinAndMaxProgress(0F, progress)
        playAnimation()
      }
    }
  }

  private class RatingTouchListener(private val animation: LottieRatingAnimation) : View.OnTouchListener {

    companion object {
      /**
       * Movement limit in the event's x/y units: down at (10,10) then a move to (115,20) gives
       * deltaX 105 and cancels the press; either axis alone is enough.
       */
      private const val RATING_BUTTON_CLICK_AREA = 100
      /**
       * Hold time on the like/dislike icon to trigger the lottie animation shaft
       */
      private const val HOLD_TIME_MILLIS = 400L
    }

    private var pressed = false
    // boolean used to determine if the user is successfully holding down the click
    private var clickTracking = false
    /**
     * True only after the hold timeout started the threshold play, so cancelPress knows whether
     * there is a play to reverse.
     */
    private var holdStarted = false

    private var downX = 0F
    private var downY = 0F
    /**
     * onHoldTimeout checks pressed, so a timeout that fires after release does nothing.
     */
    private val handler = Handler()

    private fun setPressed(pressed: Boolean) {
      this.pressed = pressed
      animation.loopEnabled = pressed
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
      when (event.actionMasked) {
        MotionEvent.ACTION_DOWN -> {
          downX = event.x
          downY = event.y
          setPressed(true)
          clickTracking = true
          handler.postDelayed({ onHoldTimeout() }, HOLD_TIME_MILLIS)
        }
        MotionEvent.ACTION_MOVE -> {
          val deltaX = abs(event.x - downX)
          val deltaY = abs(event.y - downY)
          if (deltaX >= RATING_BUTTON_CLICK_AREA || deltaY >= RATING_BUTTON_CLICK_AREA) {
            cancelPress()
          }
        }
        MotionEvent.ACTION_CANCEL -> {
          cancelPress()
        }
        MotionEvent.ACTION_UP -> {
          setPressed(false)
          // The held animation goes on forward, so a later cancel has no hold to undo.
          holdStarted = false
          // clickTracking is false after a cancel, so a release after dragging away neither
          // finishes the animation nor clicks.
          if (clickTracking) {
            animation.playForward()
            // performClick runs the throttled click listener set in bind.
            v.performClick()
          }
        }
      }
      // Consuming every event from ACTION_DOWN on keeps the MOVE and UP stream coming here and
      // skips the view's own onTouchEvent.
      return true
    }

    private fun cancelPress() {
      clickTracking = false
      setPressed(false)
      if (holdStarted) {
        holdStarted = false
        animation.playReverse()
      }
    }

    private fun onHoldTimeout() {
      if (pressed) {
        holdStarted = true
        animation.playToThreshold()
      }
    }
  }

  /**
   * Set by bind; reading it earlier throws.
   */
  private lateinit var clickHandlers: RatingViewClicks

  /**
   * Resolved through Koin on first access.
   */
  private val stringResolver: LabelResolver by inject()

  /**
   * Read from resources once, on first use.
   */
  private val thanksFeedbackAnimOutDelay: Long by lazy {
    resources.getInteger(R.integer.hs_beacon_rating_feedback_thanks_delay_out).toLong()
  }

  private val thanksFeedbackAnimOutDuration: Long by lazy {
    resources.getInteger(R.integer.hs_beacon_rating_feedback_thanks_duration_out).toLong()
  }

  private val thanksFeedbackAnimInDelay: Long by lazy {
    resources.getInteger(R.integer.hs_beacon_rating_feedback_thanks_delay_in).toLong()
  }

  private val revertAnimInDelay: Long by lazy {
    resources.getInteger(R.integer.hs_beacon_rating_revert_duration_in).toLong()
  }

  /**
   * Kept so resetState can cancel a fade-out started by an animation reset.
   */
  private var positiveFadeAnimator: ViewPropertyAnimator? = null
  private var negativeFadeAnimator: ViewPropertyAnimator? = null

  /**
   * Set by a deferred dismiss and cleared by bind; resetState clears only dismissFinished.
   */
  private var dismissPending = false
  private var dismissFinished: (() -> Unit)? = null

  init {
    inflate(context, R.layout.hs_beacon_view_article_rating_bar, this)
    // The positive icon fades out when its animation starts, slides back in when reversed, and on
    // completion runs any deferred dismiss.
    LottieRatingAnimation(findViewById(R.id.positiveLottieRatingAnimation)).let { rating ->
      rating.onReset = {
        findViewById<ImageView>(R.id.btnPositiveRating).fadeOut().also { positiveFadeAnimator = it }
      }
      rating.onProgress = { progress ->
        findViewById<ImageView>(R.id.btnPositiveRating).showWithSlide(duration = (revertAnimInDelay * progress).toLong())
      }
      rating.onComplete = {
        if (dismissPending) {
          fadeOutThanks(dismissFinished)
        }
      }
      findViewById<ImageView>(R.id.btnPositiveRating).setOnTouchListener(RatingTouchListener(rating))
    }
    // Negative completion opens contact options instead of touching the dismiss state.
    LottieRatingAnimation(findViewById(R.id.negativeLottieRatingAnimation)).let { rating ->
      rating.onReset = {
        findViewById<ImageView>(R.id.btnNegativeRating).fadeOut().also { negativeFadeAnimator = it }
      }
      rating.onProgress = { progress ->
        findViewById<ImageView>(R.id.btnNegativeRating).showWithSlide(duration = (revertAnimInDelay * progress).toLong())
      }
      rating.onComplete = {
        showContactOptions()
      }
      findViewById<ImageView>(R.id.btnNegativeRating).setOnTouchListener(RatingTouchListener(rating))
    }
  }

  fun bind(docsOnly: Boolean, clickHandlers: RatingViewClicks) {
    this.docsOnly = docsOnly
    this.clickHandlers = clickHandlers
    // Drops a deferred dismiss left from an earlier binding before views are restored.
    dismissPending = false
    resetState()
    findViewById<ImageView>(R.id.btnPositiveRating).setThrottledClickListener {
      clickHandlers.positiveClick(it)
    }
    findViewById<ImageView>(R.id.btnNegativeRating).setThrottledClickListener {
      clickHandlers.negativeClick(it)
    }
    makeVisible()
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    setStrings()
  }

  /**
   * Running Lottie and fade animations are cancelled first, so a running fade-out does not undo
   * the restored visibility and opacity.
   */
  fun resetState() {
    dismissFinished = null
    findViewById<LottieAnimationView>(R.id.positiveLottieRatingAnimation).cancelAnimation()
    findViewById<LottieAnimationView>(R.id.negativeLottieRatingAnimation).cancelAnimation()
    negativeFadeAnimator?.cancel()
    positiveFadeAnimator?.cancel()
    findViewById<Group>(R.id.ratingViewContent).makeVisible()
    findViewById<ImageView>(R.id.btnPositiveRating).makeVisible()
    findViewById<ImageView>(R.id.btnNegativeRating).makeVisible()
    findViewById<View>(R.id.escalationFeedbackThanks).setGone()
    setOpaque()
    findViewById<Group>(R.id.ratingViewContent).setOpaque()
    findViewById<View>(R.id.escalationFeedbackThanks).setOpaque()
  }

  private fun setStrings() {
    findViewById<TextView>(R.id.ratingBarText).setText(stringResolver.escalationQuestionFeedback())
    findViewById<Button>(R.id.hs_beacon_feedbackText).setText(stringResolver.escalationThanksFeedback())
  }

  /**
   * Only the positive animation playing forward counts, since only its completion carries out a
   * deferred dismiss.
   */
  private fun isAnimating(): Boolean {
    return findViewById<LottieAnimationView>(R.id.positiveLottieRatingAnimation).let { it.isAnimating && it.speed > 0F }
  }

  private fun showContactOptions() {
    // In docs-only mode a completed dislike leaves the view as it is.
    if (!docsOnly) {
      // The trailing lambda passed to show also hides this view; it is hidden right away as well.
      ContactOptionsView(context).show(clickHandlers.onSearchClick, clickHandlers.onTalkClick) {
        setGone()
      }
      setGone()
    }
  }

  /**
   * Cross-fades the rating content out and the "thank you" text in.
   *
   * @return this view
   */
  fun showThanks(): ArticleRatingView {
    findViewById<View>(R.id.escalationFeedbackThanks).crossFade(
      findViewById<Group>(R.id.ratingViewContent),
      true,
      thanksFeedbackAnimInDelay
    )
    return this
  }

  /**
   * Fades the view out, or defers the fade until the running rating animation has completed.
   *
   * @param onDismissFinished called once the fade out has ended
   */
  fun dismiss(onDismissFinished: () -> Unit) {
    // While the positive animation plays forward the dismiss is deferred; its completion carries
    // it out.
    if (isAnimating()) {
      dismissPending = true
      dismissFinished = onDismissFinished
    } else {
      fadeOutThanks(onDismissFinished)
    }
  }

  private fun fadeOutThanks(onDismissFinished: (() -> Unit)?) {
    // onDismissFinished may be null when a deferred dismiss completes after resetState cleared
    // dismissFinished.
    fadeOut(duration = thanksFeedbackAnimOutDuration, delay = thanksFeedbackAnimOutDelay, onEnd = onDismissFinished)
  }

  /**
   * Forwards touch events received by the animation space to the containing [ViewGroup].
   * @param container is the root layout that will be caused to receive touch events.
   */
  fun bindTouchForwarding(container: ViewGroup) {
    // Returning true consumes the event at the Space; the container's onTouchEvent is called
    // directly rather than through dispatch.
    findViewById<Space>(R.id.animationSpace).setOnTouchListener { _, event ->
      container.onTouchEvent(event)
      true
    }
  }
}

/*
 * A slide-down alert banner that is filled from a SlideDownAlert.AlertBuilder, slides in, waits
 * two seconds, then slides out, and can also be swiped sideways to close. create builds the view
 * and calls show, which inflates the layout in initViews, applies the builder's icon, title and
 * message, and then runs prepareAnimations. Both ways of closing, dismiss and a swipe in onTouch,
 * set isDismissing and end in removeFromParent, which detaches the view after 200 ms. show must
 * run before dismiss, touch handling or layout, since the lateinit views and slideOutAnimation are
 * only assigned there.
 */
package vn.wellaren.paybillsdk.ui.alert

import android.animation.Animator
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import androidx.annotation.AnimRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import vn.wellaren.paybillsdk.R
import vn.wellaren.paybillsdk.c.ViewVisibility
import vn.wellaren.paybillsdk.util.DrawableUtils

class AlertView constructor(
    context: Context,
    private val attributeSet: AttributeSet? = null,
    private val defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr), View.OnTouchListener {

    companion object {
        /**
         * Calls show at once, so the returned view already has its content and its slide-in set,
         * and only needs to be added to a parent.
         */
        fun create(context: Context, builder: SlideDownAlert.AlertBuilder): AlertView {
            return AlertView(context).also { it.show(builder) }
        }
    }

    /**
     * Lazy, so the context lookups run only when initViews first asks for fallback colors.
     */
    private val defaultColorLazy = lazy({ DrawableUtils.getHighlightColor(context) })
    private val defaultTextColorLazy = lazy({ ContextCompat.getColor(context, R.color.colorWhite) })

    /**
     * Milliseconds between the end of the slide-in and the automatic dismiss.
     */
    private val dismissDelay = 2000L

    private val defaultColor by defaultColorLazy
    private val defaultTextColor by defaultTextColorLazy

    private lateinit var alertLayout: ViewGroup
    private lateinit var titleView: AppCompatTextView
    private lateinit var messageView: AppCompatTextView
    private lateinit var iconView: AppCompatImageView
    private lateinit var actionView: AppCompatTextView

    private lateinit var slideOutAnimation: Animation

    /**
     * touchStartX is the raw x from ACTION_DOWN; viewWidth and swipeThreshold stay 0 until
     * onLayout sets them.
     */
    private var touchStartX = 0f
    private var swipeThreshold = 0f
    private var viewWidth = 0f

    /**
     * Set by dismiss or by a swipe past the threshold and never cleared, so dismissal starts at
     * most once per view.
     */
    private var isDismissing = false

    /**
     * Both resources are assigned in initViews, which show runs before prepareAnimations reads
     * them.
     */
    @AnimRes
    private var slideInAnimRes: Int = 0
    @AnimRes
    private var slideOutAnimRes: Int = 0

    interface DismissListener {
        fun onDismiss()
    }

    private fun prepareAnimations() {
        val slideInAnim = AnimationUtils.loadAnimation(context, slideInAnimRes).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    // Wait some time then hide
                    postDelayed({
                        // Called with no listener, so an automatic dismiss notifies no one.
                        dismiss()
                    }, dismissDelay)
                }
            })
        }
        // Assigned as the view's animation rather than started here, so the slide-in plays once
        // the view is drawn.
        this.animation = slideInAnim

        slideOutAnimation = AnimationUtils.loadAnimation(context, slideOutAnimRes)
    }

    private fun initViews() {
        View.inflate(context, R.layout.paybill_layout_alert_view, this)

        alertLayout = findViewById(R.id.alert_view)
        titleView = findViewById(R.id.textView_title)
        messageView = findViewById(R.id.textView_message)
        iconView = findViewById(R.id.imageView_icon)
        actionView = findViewById(R.id.button_action)

        // When built through create, attributeSet is null and defStyleAttr is 0, so each color
        // falls back to the lazy defaults below.
        val typedArray: TypedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AlertView, defStyleAttr, 0)

        try {
            val titleColor = typedArray.getColor(R.styleable.AlertView_titleColor, defaultTextColor)
            val messageColor = typedArray.getColor(R.styleable.AlertView_messageColor, defaultTextColor)
            val actionColor = typedArray.getColor(R.styleable.AlertView_actionColor, defaultColor)
            val backgroundColor = typedArray.getColor(R.styleable.AlertView_alertBackgroundColor, defaultColor)

            titleView.setTextColor(titleColor)
            messageView.setTextColor(messageColor)
            actionView.setTextColor(actionColor)

            alertLayout.setBackgroundColor(backgroundColor)
        } finally {
            // Recycled in finally so the TypedArray is released even if a color lookup throws.
            typedArray.recycle()
        }

        slideInAnimRes = R.anim.slide_in
        slideOutAnimRes = R.anim.slide_out
        // The listener sits on the inner layout, so swipes move and fade that layout, not the
        // AlertView itself.
        alertLayout.setOnTouchListener(this)
    }

    /**
     * This makes this view dismiss
     */
    fun dismiss(listener: DismissListener? = null) {
        // The slide-in timer still calls this after a swipe or an earlier call has already started
        // the dismissal. In that case the slide-out is not started again and the view is only
        // detached; this call's listener is called at once.
        if (isDismissing) {
            listener?.onDismiss()
            removeFromParent()
            return
        }
        isDismissing = true

        slideOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                listener?.onDismiss()
                // Hides the view for the 200 ms before removeFromParent detaches it.
                ViewVisibility.setGone(this@AlertView)
                removeFromParent()
            }
        })
        startAnimation(slideOutAnimation)
    }

    /**
     * The parent check makes repeated calls harmless, for example a finished swipe followed by the
     * timer's dismiss; only the first delayed run removes the view.
     */
    private fun removeFromParent() {
        postDelayed({
            if (parent != null) {
                clearAnimation()
                (parent as ViewGroup).removeView(this)
            }
        }, 200)
    }

    fun show(builder: SlideDownAlert.AlertBuilder) {
        // Init Views
        initViews()
        // Set Icon
        if (builder.icon != 0) {
            ViewVisibility.setVisible(iconView)
            iconView.setBackgroundResource(builder.icon)
        }
        // Set Title
        ViewVisibility.setVisible(titleView)
        titleView.text = builder.title
        // Set Message
        ViewVisibility.setVisible(messageView)
        messageView.text = builder.message
        // Prepare animations
        prepareAnimations()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        viewWidth = width.toFloat()
        // For example, a width of 900 gives a threshold of 300 pixels of horizontal drag.
        swipeThreshold = viewWidth / 3

        // Lays children out from top 0 down to the inner layout's measured height instead of the
        // given bounds.
        super.onLayout(changed, left, 0, right, alertLayout.measuredHeight)
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // Down, up and move are consumed; any other action, such as a cancel, returns false.
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = motionEvent.rawX
                return true
            }
            MotionEvent.ACTION_UP -> {
                // Springs the layout back to x 0 and full opacity unless a dismissal has begun.
                if (!isDismissing) {
                    view.animate()
                        .x(0f)
                        .alpha(1f)
                        .setDuration(200)
                        .start()
                }

                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (isDismissing) {
                    return true

                }

                // Offset from the drag start; with width 900, a 150 px drag gives alpha 1 -
                // 150/900 ≈ 0.83 and duration 0, so the layout tracks the finger.
                var posX = motionEvent.rawX - touchStartX
                var animatorListener: Animator.AnimatorListener? = null
                var alpha = 1 - Math.abs(posX / viewWidth)
                var duration: Long = 0

                if (Math.abs(posX) > swipeThreshold) {
                    // With width 900, a 450 px drag exceeds 300, so the layout slides fully off to
                    // 900 and fades to 0 over 200 ms.
                    posX = Math.signum(posX) * viewWidth
                    alpha = 0f
                    duration = 200
                    isDismissing = true
                    animatorListener = getAnimatorListener()
                }

                // Below the threshold the listener is null, which clears any listener set by an
                // earlier move.
                view.animate()
                    .setListener(animatorListener)
                    .x(posX)
                    .alpha(alpha)
                    .setDuration(duration)
                    .start()

                return true
            }
        }
        return false
    }

    private fun getAnimatorListener(): Animator.AnimatorListener {
        // Only the end of the slide-off detaches the view; a cancelled animation leaves it
        // attached.
        return object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                removeFromParent()
            }

            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
        }
    }
}

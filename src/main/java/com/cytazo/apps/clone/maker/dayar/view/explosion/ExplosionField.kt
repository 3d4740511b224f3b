/*
 * Copies a view into a bitmap, samples a 10 by 10 grid of its pixels into particles placed over
 * the view's area in this layer's coordinates, then hides the view and runs one progress value
 * from 0 to 1 over 800 ms. Each frame, onDraw moves every particle along its own random velocity
 * scaled by progress, fades it toward transparent and shrinks it to half its radius. The field
 * must already be on screen when explode is called, because it uses its own screen position.
 */
package com.cytazo.apps.clone.maker.dayar.view.explosion

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import com.cytazo.apps.clone.maker.dayar.util2.ItemViewHelper
import java.util.Random

/**
 * A transparent layer that breaks a view into coloured particles flying apart and fading out.
 */
class ExplosionField(context: Context) : View(context) {

    private class Particle(val x: Float, val y: Float, val dx: Float, val dy: Float, val color: Int)

    private val particles = ArrayList<Particle>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var listener: Animator.AnimatorListener? = null
    private var progress = 0f
    private var particleRadius = 0f

    fun setAnimatorListener(listener: Animator.AnimatorListener) {
        this.listener = listener
    }

    /**
     * Hides the view and scatters a grid of particles taken from its pixels; the listener hears
     * the end of the animation.
     */
    fun explode(view: View) {
        val bitmap = ItemViewHelper.captureBitmap(view)
        val bounds = Rect()
        view.getGlobalVisibleRect(bounds)
        val location = IntArray(2)
        getLocationOnScreen(location)
        // Moves the view's screen rect into this layer's coordinates, so the particles start over
        // the view when the layer covers it.
        bounds.offset(-location[0], -location[1])
        val cells = 10
        val random = Random()
        // Each velocity part lies in -spread..spread, so at progress 1 a particle has moved up to
        // the view's longer side, e.g. 200 px for a 200x120 view.
        val spread = maxOf(bounds.width(), bounds.height(), 1).toFloat()
        // The radius is half a column's width, e.g. 200 px wide gives 10 px, so neighbouring
        // particles touch at the start.
        particleRadius = maxOf(bounds.width(), 1) / (2f * cells)
        particles.clear()
        for (row in 0 until cells) {
            for (column in 0 until cells) {
                // Takes the top-left pixel of each cell; column 9 of 10 gives 9*width/10, so the
                // index stays inside the bitmap.
                val color = bitmap.getPixel(column * bitmap.width / cells, row * bitmap.height / cells)
                particles.add(Particle(
                    bounds.left + (column + 0.5f) * bounds.width() / cells,
                    bounds.top + (row + 0.5f) * bounds.height() / cells,
                    (random.nextFloat() - 0.5f) * 2 * spread,
                    (random.nextFloat() - 0.5f) * 2 * spread,
                    color))
            }
        }
        view.visibility = INVISIBLE
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 800
        animator.addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
        listener?.let { animator.addListener(it) }
        animator.start()
    }

    override fun onDraw(canvas: Canvas) {
        for (particle in particles) {
            paint.color = particle.color
            // Setting paint.color just reset alpha to the pixel's own, so the scaling here does
            // not build up from one particle to the next.
            paint.alpha = (paint.alpha * (1 - progress)).toInt()
            canvas.drawCircle(particle.x + particle.dx * progress, particle.y + particle.dy * progress,
                particleRadius * (1 - progress / 2), paint)
        }
    }
}

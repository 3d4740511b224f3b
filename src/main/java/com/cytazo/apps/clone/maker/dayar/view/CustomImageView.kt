/*
 * Draws an ImageView with a text label. After the normal image draw, onDraw copies the drawable
 * through the image matrix onto an offscreen bitmap and paints a yellow bar over the bottom strip,
 * then draws that bitmap and centred black text over the view. The bar keeps only where the image
 * already has pixels. setDesc must supply non-empty text for any of this to happen, and it
 * measures the text so onDraw can centre it. prepareTempBuffers builds the offscreen bitmap and
 * canvas at the view's size when the dirty flag is set; onSizeChanged sets that flag.
 */
package com.cytazo.apps.clone.maker.dayar.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

import com.cytazo.apps.clone.maker.dayar.App
import com.cytazo.apps.clone.maker.dayar.util2.DimensionUtils

class CustomImageView : ImageView {
    /**
     * Height of the bottom label bar in pixels, 16dp converted once at construction;
     * getFlagRectHeight hands it to callers.
     */
    private val flagRectHeight =
        DimensionUtils.dpToPx(App.instance.applicationContext, 16f)
    private lateinit var mTempBitmap: Bitmap
    private lateinit var mTempCanvas: Canvas
    private var maskRect: RectF? = null
    private val maskPaint: Paint
    private val pressedColor = 0x66000000
    private var dirty = true
    private var percent = 100
    private var desc: String? = null
    /**
     * Pixel bounds of desc under textPaint, filled by setDesc and read by onDraw to centre the
     * label.
     */
    var textRect = Rect()
    private val textPaint: Paint
    private val bottomPaint: Paint

    constructor(context: Context) : super(context) {
        maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        maskPaint.color = Color.TRANSPARENT
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = DimensionUtils.dpToPx(App.instance.applicationContext, 9f).toFloat()
        textPaint.color = Color.BLACK
        textPaint.textAlign = Paint.Align.LEFT
        bottomPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // SRC_IN keeps the bar colour only where the offscreen bitmap already holds drawable
        // pixels, so the bar follows the image's opaque shape rather than filling a plain
        // rectangle.
        bottomPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        bottomPaint.color = Color.parseColor("#fbfb00")
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        maskPaint.color = Color.TRANSPARENT
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = DimensionUtils.dpToPx(App.instance.applicationContext, 9f).toFloat()
        textPaint.color = Color.BLACK
        textPaint.textAlign = Paint.Align.LEFT
        bottomPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        bottomPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        bottomPaint.color = Color.parseColor("#fbfb00")
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        maskPaint.color = Color.TRANSPARENT
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = DimensionUtils.dpToPx(App.instance.applicationContext, 9f).toFloat()
        textPaint.color = Color.BLACK
        textPaint.textAlign = Paint.Align.LEFT
        bottomPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        bottomPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        bottomPaint.color = Color.parseColor("#fbfb00")
    }

    fun getFlagRectHeight(): Int {
        return flagRectHeight
    }

    override fun setPressed(pressed: Boolean) {
        // Tints or clears only on a real state change, so repeated calls with the same state leave
        // the filter alone.
        if (isPressed != pressed) {
            if (pressed) {
                setColorFilter(pressedColor)
            } else {
                clearColorFilter()
            }
        }
        super.setPressed(pressed)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val drawable = getDrawable()
        // With no image or no label text the view draws as a plain ImageView.
        if (drawable == null || desc.isNullOrEmpty()) {
            return
        }
        prepareTempBuffers()
        canvas.save()
        mTempCanvas.save()

        // The image matrix makes the offscreen copy line up with what super.onDraw just drew on
        // the real canvas.
        if (imageMatrix != null) {
            mTempCanvas.concat(imageMatrix)
        }
        // Clears the previous frame; old pixels would otherwise survive and SRC_IN would colour
        // them too.
        mTempBitmap.eraseColor(Color.TRANSPARENT)
        drawable.draw(mTempCanvas)
        // Label bar along the bottom edge of the image
        mTempCanvas.drawRect(
            0f,
            height.toFloat() - flagRectHeight, width.toFloat(), height.toFloat(), bottomPaint
        )
        canvas.drawBitmap(mTempBitmap, 0f, 0f, null)
        // x centres the measured text: width 100 and text width 40 give x = 30. The baseline sits
        // textRect.height() above the bottom edge.
        canvas.drawText(
            desc, (width - textRect.width()) / 2f,
            height.toFloat() - textRect.height(), textPaint
        )
        mTempCanvas.restore()
        canvas.restore()
    }

    private fun prepareTempBuffers() {
        if (!dirty || drawable == null) {
            return
        }
        val drawable = getDrawable()
        val bounds = drawable.bounds
        // Example: bounds 100 by 80 give side 100 and overflow about 41.4, so maskRect spans about
        // -41.4 to 141.4 on both axes.
        val side = Math.max(bounds.width(), bounds.height())
        val overflow = side * Math.sqrt(2.0).toFloat() - side
        maskRect = RectF(-overflow, -overflow, side + overflow, side + overflow)
        // Needs a laid-out view, since createBitmap rejects a zero width or height.
        mTempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        mTempCanvas = Canvas(mTempBitmap)
        dirty = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw || h != oldh) dirty = true
    }

    fun setPercent(p: Int) {
        percent = p
        invalidate()
    }

    /**
     * Measures once here so onDraw need not measure each frame. It does not invalidate, so new
     * text shows at the next redraw. Null or empty text leaves textRect as it was and makes onDraw
     * skip the label.
     */
    fun setDesc(s: String?) {
        desc = s
        if (!s.isNullOrEmpty()) {
            textPaint.getTextBounds(s, 0, s.length, textRect)
        }
    }
}

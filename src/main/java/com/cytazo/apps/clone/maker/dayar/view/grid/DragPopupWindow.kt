/*
 * Shows a full-screen transparent popup holding a copy of a grid cell's image that follows the
 * finger, and drives the action bar owned by ActionPanelController. Callers show it with startDrag
 * and feed each move to onDragMove, which hit-tests the image centre against the action items and
 * activates or switches the hovered one. handleDrop then maps the last hovered index to shortcut,
 * rename or uninstall. Uninstall shows a delete panel whose button runs an explosion and dismisses
 * the popup when it ends; animateBackTo moves the image onto a given rect.
 */
package com.cytazo.apps.clone.maker.dayar.view.grid

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cytazo.apps.clone.maker.dayar.ActionPanelController
import com.cytazo.apps.clone.maker.dayar.App
import com.cytazo.apps.clone.maker.dayar.AppGridStore
import com.cytazo.apps.clone.maker.dayar.R
import com.cytazo.apps.clone.maker.dayar.bean.AppItem
import com.cytazo.apps.clone.maker.dayar.bean.ItemWrapper
import com.cytazo.apps.clone.maker.dayar.events.EventLogger
import com.cytazo.apps.clone.maker.dayar.util2.DimensionUtils
import com.cytazo.apps.clone.maker.dayar.view.explosion.ExplosionField

import java.io.File

class DragPopupWindow : PopupWindow {

    constructor(
        context: Context,
        cellDrawable: BitmapDrawable,
        appItemWrapper: ItemWrapper,
        position: Int
    ) : super(context) {
        mContext = context
        this.itemWrapper = appItemWrapper
        itemInfo = itemWrapper.appItem
        this.position = position

        // With clipping off and MATCH_PARENT sizes, the popup may extend past the screen edges, so
        // the image can be moved anywhere.
        isClippingEnabled = false

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView =
            LayoutInflater.from(mContext).inflate(R.layout.layout_pop_window_drag, null)

        contentView.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            ActionPanelController.instance.resetPager()
            dismiss()
        }
        contentView.findViewById<View>(R.id.btn_uninstall).setOnClickListener({
            // Blocks a second tap from starting another explosion while one is running.
            if (!isUninstalling) {
                isUninstalling = true

                ActionPanelController.instance.showPager(itemWrapper)

                val explosionField = ExplosionField(mContext)
                explosionField.setAnimatorListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        dismiss()
                    }
                })
                // The explosion view covers the whole content so its particles can spread beyond
                // the delete icon. The popup dismisses once its animator ends.
                val rootView = contentView as ViewGroup
                rootView.addView(
                    explosionField,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                explosionField.explode(deleteImageView)
            }
        })
        // Must run after contentView is inflated above, because the lazy view lookups below read
        // from it.
        dragImageView.setImageDrawable(cellDrawable)
    }

    /**
     * Resolved on first use from contentView, so these lookups work only once the constructor has
     * inflated the layout.
     */
    val dragImageView: ImageView by lazy {
        contentView.findViewById<ImageView>(R.id.img_drag)
    }
    val mContext: Context
    /**
     * Image position at drag start in popup coordinates, set by startDrag.
     */
    private var startX = 0f
    private var startY = 0f
    /**
     * Offsets passed to startDrag and subtracted from each rawX and rawY.
     */
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f
    /**
     * True while the image is over an action item; together with targetIndex it decides what
     * handleDrop does.
     */
    private var hovering = false
    val deleteImageView: ImageView by lazy {
        contentView.findViewById<ImageView>(R.id.img_icon_delete)
    }
    val deleteTips: TextView by lazy {
        contentView.findViewById<TextView>(R.id.tv_delete_tips)
    }
    val deleteRoot: View by lazy {
        contentView.findViewById<View>(R.id.ll_delete_view)
    }

    var isUninstalling: Boolean = false
    private val itemInfo: AppItem
    val itemWrapper: ItemWrapper
    private var position = 0

    /**
     * Index into ActionPanelController.actionItems of the last hovered item, or -1 for none.
     */
    private var targetIndex = -1

    fun onDragMove(event: MotionEvent) {
        // The image moves by the pointer's raw distance from the offsets. With startX 200 and
        // touchOffsetX 300, rawX 300 keeps it at 200 and rawX 350 moves it to 250.
        dragImageView.translationX = startX + event.rawX - touchOffsetX
        dragImageView.translationY = startY + event.rawY - touchOffsetY

        val rect = Rect()
        dragImageView.getHitRect(rect)

        // Dragged out of the action area while hovering: reset the hover state
        if (!Rect.intersects(ActionPanelController.instance.hitRect, rect) && hovering) {
            targetIndex = -1
            hovering = false
            ActionPanelController.instance.hideGrid()
            return
        }

        // Hit test uses the centre point of the dragged image, not its whole rect.
        val item = ActionPanelController.instance.actionItems.indexOfFirst {
            it.visibleRect.contains(rect.centerX(), rect.centerY())
        }

        // Inside the area but between items: the previous hover state and targetIndex stay as they
        // were.
        if (item == -1) {
            return
        }

        // The first hit activates the panel item; later hits switch to the newly hovered one.
        if (hovering) {
            ActionPanelController.instance.switchItem(item)
        } else {
            hovering = true
            ActionPanelController.instance.activateItem(item)
        }
        targetIndex = item
    }

    /**
     * Returns true only for index 2 (uninstall), where the popup stays open showing the delete
     * view. Rename (1), shortcut (0) and any drop without a hover return false.
     */
    fun handleDrop(): Boolean {
        if (hovering) {
            if (targetIndex == 2) {
                EventLogger.logShow("show_uninstall")
                showDeleteView()
                return true
            } else if (targetIndex == 1) {
                EventLogger.logShow("show_rename")
                renameApp()
            } else if (targetIndex == 0) {
                EventLogger.logShow("show_shortcut")
                addShortcut()
            }
        }
        return false
    }

    private fun addShortcut() {
        AppGridStore.addShortcut(itemInfo)
        ActionPanelController.instance.dismissActions()
    }

    private fun renameApp() {
        ActionPanelController.instance.dismissActions()
        AppGridStore.renameApp(itemInfo, position)
    }

    fun showDeleteView() {
        deleteRoot.visibility = View.VISIBLE
        dragImageView.visibility = View.INVISIBLE
        // Fills the delete panel with the app's name and icon. It uses the loaded icon if present.
        // Otherwise it loads the file at iconPath through Glide, with the default icon as
        // placeholder and error image. With no iconPath it uses the default icon directly.
        deleteTips.text = mContext.getString(R.string.uninstall, itemInfo.name)
        if (itemInfo.icon != null) {
            deleteImageView.setImageDrawable(itemInfo.icon)
        } else {
            if (itemInfo.iconPath.isNullOrEmpty()) {
                deleteImageView.setImageResource(R.mipmap.ic_icon_default)
            } else {
                Glide.with(App.instance).load(File(itemInfo.iconPath))
                    .apply(RequestOptions.placeholderOf(R.mipmap.ic_icon_default).error(R.mipmap.ic_icon_default))
                    .into(deleteImageView)
            }
        }
        // Animates the action bar by the height of the delete bar inside the panel just made
        // visible.
        ActionPanelController.instance
            .animateActionBar(deleteRoot.findViewById<View>(R.id.ll_delete).height)
    }

    /**
     * Shows the popup first, then places the image over dragView's global rect. The top is shifted
     * up by the status bar height to reach the popup's coordinate space; animateBackTo adds it
     * back.
     */
    fun startDrag(dragView: View, touchOffsetX: Float, touchOffsetY: Float) {
        showAtLocation(dragView, Gravity.NO_GRAVITY, 0, 0)
        val rect = Rect()
        dragView.getGlobalVisibleRect(rect)
        this.touchOffsetX = touchOffsetX
        this.touchOffsetY = touchOffsetY
        startX = rect.left.toFloat()
        startY = rect.top.toFloat() - DimensionUtils.getStatusBarHeight(true)
        dragImageView.translationX = startX
        dragImageView.translationY = startY
        animateScaleUp()
    }

    fun animateBackTo(rect: Rect, listener: Animator.AnimatorListener) {
        val dragViewRect = Rect()
        dragImageView.getHitRect(dragViewRect)
        // Adding the status bar height back puts the image rect in the same global space as rect
        // before the centres are compared.
        dragViewRect.offset(0, DimensionUtils.getStatusBarHeight(true))
        // Example: target centre (150, 400) and image centre (250, 300) give offsets -100 and 100,
        // which are added to the current translations.
        val offsetX = rect.centerX() - dragViewRect.centerX()
        val offsetY = rect.centerY() - dragViewRect.centerY()
        animateMove(
            dragImageView.translationX,
            dragImageView.translationX + offsetX,
            dragImageView.translationY,
            dragImageView.translationY + offsetY, listener
        )
    }

    /**
     * Grows the image to 1.1x over 300 ms as the drag starts; animateMove shrinks it back to 1.0
     * while moving.
     */
    private fun animateScaleUp() {
        if (contentView != null) {
            val objectAnimatorX = ObjectAnimator.ofFloat(
                dragImageView, "scaleX", 1f, 1.1f
            )
            val objectAnimatorY = ObjectAnimator.ofFloat(
                dragImageView, "scaleY", 1f, 1.1f
            )
            val animatorSet = AnimatorSet()
            animatorSet.setDuration(300)
            animatorSet.play(objectAnimatorX).with(objectAnimatorY)
            animatorSet.start()
        }
    }

    private fun animateMove(
        startX: Float,
        endX: Float,
        startY: Float,
        endY: Float,
        listener: Animator.AnimatorListener
    ) {
        if (contentView != null) {
            val animationSet = AnimatorSet()
            val objectAnimatorScaleX = ObjectAnimator.ofFloat(
                dragImageView, "scaleX",
                1.1f, 1.0f
            )
            val objectAnimatorScaleY = ObjectAnimator.ofFloat(
                dragImageView, "scaleY",
                1.1f, 1.0f
            )
            val objectAnimatorX = ObjectAnimator.ofFloat(dragImageView, "translationX", startX, endX)
            val objectAnimatorY = ObjectAnimator.ofFloat(dragImageView, "translationY", startY, endY)
            animationSet.setDuration(300)
            animationSet.play(objectAnimatorScaleX)
                .with(objectAnimatorScaleY)
                .with(objectAnimatorX)
                .with(objectAnimatorY)
            // The caller's listener is attached to the whole set, so its end callback fires once
            // the move and the shrink have both finished.
            animationSet.addListener(listener)
            animationSet.start()
        }
    }
}

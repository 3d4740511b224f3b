/*
 * Drives the animations of an action bar that slides above a ViewPager of DragGridView pages, and
 * tracks which of its three action items is selected. bindViews must run first: it stores the
 * pager and the bar's root view and builds actionItems, which every other method indexes by
 * position. expandActions scales the pager down and slides the bar in, and collapseActions
 * reverses this and reports completion through statusListener. activateItem, switchItem, hideGrid,
 * dismissActions and animateActionBar move the pager down or back and change which item is
 * selected. After several of these animations end, the bar's hit rect and each item's visible rect
 * are refreshed, so touch checks see the final positions.
 */
package com.cytazo.apps.clone.maker.dayar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Rect
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.cytazo.apps.clone.maker.dayar.bean.ItemWrapper
import com.cytazo.apps.clone.maker.dayar.util2.DimensionUtils
import com.cytazo.apps.clone.maker.dayar.view.grid.DragGridView

class ActionPanelController {

    companion object {

        /**
         * The instance is created on first access and shared, so all state below is process-wide.
         */
        val instance: ActionPanelController by lazy { ActionPanelController() }

        /**
         * Distance in pixels that the bar travels when it hides above the pager, converted from
         * 55dp once, when the class loads, through the App context.
         */
        val actionTranslation = DimensionUtils.dpToPx(App.instance.applicationContext,
                55f).toFloat()
        /**
         * Downward shift of the pager while an item is active: 40dp converted to pixels.
         */
        val pagerTranslation = DimensionUtils.dpToPx(App.instance.applicationContext,
                40f).toFloat()
    }

    /**
     * Filled by bindViews in the order shortcut, rename, uninstall, so positions 0, 1 and 2 passed
     * to activateItem and switchItem map to those actions.
     */
    val actionItems = ArrayList<SelectionViews>()

    /**
     * Set true when expansion starts and false only when the collapse animation ends, so it stays
     * true while the bar is collapsing.
     */
    var expanded = false
    var bitmap: Bitmap? = null
    /**
     * Taken from the grid on the first expand only, because it is assigned just when null, and
     * then kept.
     */
    var childRects: SparseArray<Rect>? = null

    /**
     * Bounds of the action bar in its parent, re-read after expandActions, activateItem and
     * hideGrid finish.
     */
    val hitRect = Rect()

    private lateinit var viewPager: ViewPager
    private lateinit var actionView: View

    /**
     * Index into actionItems of the selected action. It starts at 0.
     */
    private var currentPosition: Int = 0

    /**
     * Must be assigned before expandActions or collapseActions run, or the lateinit access throws.
     */
    lateinit var statusListener: ActionCallback


    /**
     * Turns off action mode on the current page and slides the pager from its current offset back
     * to 0. It then passes the item to AppGridStore without waiting for the 300ms slide.
     */
    fun showPager(itemWrapper: ItemWrapper) {
        currentGridView.setActionMode(false)
        val pagerSlide = ObjectAnimator.ofFloat(viewPager, "translationY", this.viewPager.translationY, 0f)
        pagerSlide.duration = 300
        pagerSlide.start()
        AppGridStore.showItem(itemWrapper)
    }

    fun resetPager() {
        currentGridView.setActionMode(false)
        val pagerSlide = ObjectAnimator.ofFloat(viewPager, "translationY", this.viewPager.translationY, 0f)
        pagerSlide.duration = 300
        pagerSlide.start()
    }

    /**
     * onCancelled fires before anything animates. The pager then shrinks to 92% while the bar
     * slides from -actionTranslation down to 0, all over 300ms.
     */
    fun expandActions(gridView: DragGridView) {
        statusListener.onCancelled()

        expanded = true

        val actionSlide = ObjectAnimator.ofFloat(actionView, "translationY", -actionTranslation, 0f)
        actionSlide.interpolator = DecelerateInterpolator()

        val pagerScaleX = ObjectAnimator.ofFloat(viewPager, "scaleX", 1.0f, 0.92f)
        val pagerScaleY = ObjectAnimator.ofFloat(viewPager, "scaleY", 1.0f, 0.92f)

        val set = AnimatorSet()
        set.play(pagerScaleX).with(pagerScaleY).with(actionSlide)
        set.duration = 300
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                if (childRects == null) {
                    childRects = gridView.childVisibleRect
                }
                actionView.visibility = View.VISIBLE
            }

            // The bar's hit rect is read only after the slide ends, so it matches translationY 0
            // rather than an in-between position.
            override fun onAnimationEnd(animation: Animator) {
                actionView.getHitRect(hitRect)
                for (item in actionItems) {
                    item.updateVisibleRect()
                }
            }
        })
        set.start()
    }

    /**
     * Starts from the fixed values 0 and 0.92 rather than the current ones, so it assumes
     * expandActions has finished.
     */
    fun collapseActions() {
        val actionSlide = ObjectAnimator.ofFloat(actionView, "translationY", 0f, -actionTranslation)
        actionSlide.interpolator = AccelerateInterpolator()

        val pagerScaleX = ObjectAnimator.ofFloat(viewPager, "scaleX", 0.92f, 1.0f)
        val pagerScaleY = ObjectAnimator.ofFloat(viewPager, "scaleY", 0.92f, 1.0f)

        val set = AnimatorSet()
        set.play(pagerScaleX).with(pagerScaleY).with(actionSlide)
        set.duration = 300
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                expanded = false
                actionView.visibility = View.INVISIBLE
                // Only the page whose tag equals the current index is reset. The ?. skips the
                // reset when no view has that tag.
                viewPager.findViewWithTag<DragGridView>(viewPager.currentItem)?.resetView()
                statusListener.onCompleted()
            }
        })
        set.start()
    }


    fun bindViews(viewpager: ViewPager, rootView: ViewGroup) {
        this.viewPager = viewpager

        this.actionView = rootView

        val delRootView = actionView.findViewById<View>(R.id.action_uninstall_root)
        val delIcon = actionView.findViewById<View>(R.id.action_uninstall_icon)
        val delName = actionView.findViewById<View>(R.id.action_uninstall_name)

        val renameRootView = actionView.findViewById<View>(R.id.action_rename_root)
        val renameIcon = actionView.findViewById<View>(R.id.action_rename_icon)
        val renameName = actionView.findViewById<View>(R.id.action_rename_name)

        val shortcutRootView = actionView.findViewById<View>(R.id.action_shortcut_root)
        val shortcutIcon = actionView.findViewById<View>(R.id.action_shortcut_icon)
        val shortcutName = actionView.findViewById<View>(R.id.action_shortcut_name)

        // Clearing first keeps a second bind from appending duplicate entries.
        actionItems.clear()
        actionItems.add(SelectionViews(shortcutRootView, shortcutIcon, shortcutName))
        actionItems.add(SelectionViews(renameRootView, renameIcon, renameName))
        actionItems.add(SelectionViews(delRootView, delIcon, delName))
    }

    /**
     * Slides the pager back to 0 and deselects the current item, but leaves the bar where it is.
     */
    fun dismissActions() {
        val set = AnimatorSet()
        set.duration = 300

        val pagerSlide = ObjectAnimator.ofFloat(viewPager, "translationY", viewPager.translationY, 0f)

        actionItems[currentPosition].setSelected(false)

        set.playTogether(pagerSlide)
        set.start()
    }

    /**
     * Hides the bar at -actionTranslation and moves the pager by offset from where it is now. For
     * example, translationY 40 with offset -40 ends at 0. The bar becomes invisible only after the
     * 300ms run.
     */
    fun animateActionBar(offset: Int) {
        val actionSlide = ObjectAnimator.ofFloat(actionView, "translationY", actionView.translationY,
                -actionTranslation)
        actionItems[currentPosition].setSelected(false)

        val pagerSlide = ObjectAnimator.ofFloat(viewPager, "translationY", viewPager.translationY,
                viewPager.translationY + offset)

        val set = AnimatorSet()
        set.duration = 300
        set.playTogether(actionSlide, pagerSlide)
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                actionView.visibility = View.INVISIBLE
            }
        })
        set.start()
    }

    /**
     * The slide starts from the fixed pagerTranslation, not from the current offset. The current
     * page's child is dimmed to alpha 0.2 as the slide begins.
     */
    fun hideGrid() {
        val pagerSlide = ObjectAnimator.ofFloat(viewPager, "translationY", pagerTranslation, 0f)
        actionItems[currentPosition].setSelected(false)

        val set = AnimatorSet()
        set.duration = 300
        set.playTogether(pagerSlide)
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                currentGridView.setGridAlpha(0.2f)
            }

            override fun onAnimationEnd(animation: Animator) {
                for (item in actionItems) {
                    item.updateVisibleRect()
                }
                actionView.getHitRect(hitRect)
            }
        })
        set.start()
    }

    /**
     * Looked up again on each access, so it follows page changes: it is the page whose tag equals
     * the pager's current index.
     */
    private val currentGridView: DragGridView
        get() = viewPager.findViewWithTag<DragGridView>(viewPager.currentItem)

    /**
     * Changes only the grid's current child. It does nothing when there is none.
     */
    fun DragGridView.setGridAlpha(alpha: Float) {
        val child = getCurrentChild()
        if (child != null) {
            child.alpha = alpha
        }
    }

    /**
     * position must be a valid index into actionItems. The method selects that item, slides the
     * pager from 0 down to pagerTranslation and hides the current page's child (alpha 0) as the
     * slide starts.
     */
    fun activateItem(position: Int) {
        this.currentPosition = position

        val pagerSlide = ObjectAnimator.ofFloat(viewPager, "translationY", 0f, pagerTranslation)
        actionItems[position].setSelected(true)

        val set = AnimatorSet()
        set.duration = 300
        set.playTogether(pagerSlide)
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {

                currentGridView.setGridAlpha(0f)
            }

            override fun onAnimationEnd(animation: Animator) {
                for (item in actionItems) {
                    item.updateVisibleRect()
                }
                actionView.getHitRect(hitRect)
            }
        })
        set.start()
    }

    /**
     * Moves the selection between items without any animation. It does nothing when position is
     * already selected.
     */
    fun switchItem(position: Int) {
        if (position != currentPosition) {
            val old = currentPosition
            currentPosition = position
            actionItems[old].setSelected(false)
            actionItems[currentPosition].setSelected(true)
        }
    }

}

/*
 * Inflates the subclass layout, runs initViews and initListener once the view exists, and defers
 * lazyLoad until the fragment first resumes. The deferral relies on a lifecycle observer added in
 * onViewCreated and a flag that lets it fire once; the observer is removed in onDestroy. It also
 * offers a lazily built loading popup and a NetLoadingDlg whose callbacks show and dismiss it on
 * the child fragment manager.
 */
package com.valbenor.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import anim.AnimationType
import com.valbenor.base.dlg.LoadingPopup
import com.valbenor.base.dlg.NetLoadingDlg
import com.blankj.utilcode.util.ScreenUtils
import loading.LoadingStyle
import popup.PopupFactory

abstract class BaseFgm : Fragment() {
    /**
     * Created on first access. The two callbacks passed to setActions dismiss this dialog and show
     * it in childFragmentManager, tagged with the class's simple name.
     */
    val netLoadingDlg :NetLoadingDlg  by lazy {
        NetLoadingDlg.newInstance().apply {
            setActions({
                  dismissNetLoading()
              },{
                  show(
                      this@BaseFgm.childFragmentManager,
                      NetLoadingDlg::class.java.simpleName
                  )
              })
        }
    }


   private fun dismissNetLoading(){
        netLoadingDlg.dismiss()
    }

    // Runs lazyLoad() once, on the first resume
    private val observer: LifecycleObserver by lazy {
        object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onCreate() {
                if (lazyLoadPending) {
                    // Cleared before lazyLoad runs, so later resumes skip it, including those
                    // after the view is recreated and the observer is added again.
                    lazyLoadPending = false
                    lazyLoad()
                }
            }
        }
    }
    private var loadingPopup: LoadingPopup? = null

    private var lazyLoadPending = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(observer)
    }

    fun dismissLoading() {
        loadingPopup?.dismiss()
    }

    fun showLoading() {
        if (loadingPopup == null) {
            // activity!! throws if the fragment is not attached, so call this only while it is
            // attached; the popup is then built once and reused.
            loadingPopup = PopupFactory.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .maxWidth(ScreenUtils.getScreenWidth() / 2)
                .popupAnimation(AnimationType.NoAnimation)
                .asCustom(LoadingPopup(activity!!)) as LoadingPopup
            loadingPopup?.setStyle(LoadingStyle.DEFAULT)
        }
        loadingPopup?.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListener()
        lifecycle.addObserver(observer)
    }

    abstract fun getLayoutId(): Int
    abstract fun initViews()
    abstract fun initListener()

    abstract fun lazyLoad()
}

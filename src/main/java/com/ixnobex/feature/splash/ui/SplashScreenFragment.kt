/*
 * Shows a splash image from the SplashScreen repository, uses the skip button as a countdown, and
 * reports each step to the SplashCallback listener. onCreateView copies the parcelled config and
 * inflates an optional custom layout. onViewCreated wires the skip button and starts
 * initSplashScreen, which picks an entity on an IO thread and hands it to bindEntity on the main
 * thread. The splash ends in one of three ways: the countdown runs out, the skip button is tapped,
 * or the image is clicked. Each of these disables input, shows loading, stops the handler task and
 * reports a status code. onDestroyView cancels both the handler and the MainScope.
 */
package com.ixnobex.feature.splash.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.feature.splash.R
import com.ixnobex.feature.splash.SplashScreen
import com.ixnobex.feature.splash.entity.SplashEntity
import com.ixnobex.feature.splash.publish.SplashConfig
import com.ixnobex.feature.splash.publish.SplashController
import com.ixnobex.feature.splash.widget.CountDownProgressBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashScreenFragment : PageTrackFragment(), SplashController {

    /**
     * Callbacks are skipped while this is null, so events fired before setListener is called are
     * lost.
     */
    private var listener: SplashController.SplashCallback? = null

    override fun getFragment(): Fragment {
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // readConfig has to run before inflation because defLayoutId comes from the copied config.
        readConfig()
        val view = inflater.inflate(R.layout.splash_screen_layout, container, false) as ViewGroup
        // A zero defLayoutId means there is no custom view, so customView stays null and every
        // later customView?.visibility change does nothing.
        if (config.defLayoutId != 0) {
            customView = inflater.inflate(config.defLayoutId, view, false)
            view.addView(customView)
        }
        return view
    }

    private fun readConfig() {
        // Copies into the existing config rather than replacing it. With no arguments, or no
        // "config" entry, the default SplashConfig() stays in place.
        arguments?.let {
            (it.getParcelable("config") as SplashConfig?)?.let { config ->
                this.config.copyFrom(config)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.splash_image).scaleType = config.scaleType
        requireView().findViewById<CountDownProgressBar>(R.id.skip_button).setOnClickListener { // 点击跳过;
            setInteractive(false)
            showLoading()
            // Removing the countdown task stops it from later reporting status 0 after this skip
            // has already reported status 1.
            handler.removeCallbacks(countdownTask)
            updateVisibility(false)
            if (!isDestroyed2) {
                customView?.visibility = View.GONE
                listener?.onStatusChanged(1) // 1：点击跳过;
            }
        }
        // Reports onSkipped(false) before anything is loaded. updateVisibility reports true once
        // an image is shown.
        listener?.onSkipped(false)
        initSplashScreen()
    }

    private fun initSplashScreen() {
        // Only the fetch and selection leave the main thread. The result is applied on the main
        // thread, and only when isDestroyed2 is false after the IO work returns.
        scope.launch {
            repository.setCacheDir(config.imageCachePath)
            var entity: SplashEntity? = null
            withContext(Dispatchers.IO) {
                repository.fetchSplashList()
                entity = repository.getSplashToShow()
            }
            if (!isDestroyed2) {
                bindEntity(entity)
            }
        }
    }

    private fun bindEntity(entity: SplashEntity?) {
        // With an entity, onFinished(true, id) is reported before the image loads. With none,
        // onFinished(false, -1) is reported and the custom view is shown instead.
        if (entity != null) {
            listener?.onFinished(true, entity.id)
            val closeBtn = requireView().findViewById<CountDownProgressBar>(R.id.skip_button)
            if (config.showSkip) { // 显示广告跳过的按钮;
                closeBtn.visibility = View.VISIBLE
            } else {
                closeBtn.visibility = View.INVISIBLE
            }
            showSplashScreen(entity)
            // When autoCountDown is false, no tick is posted, so only a skip tap or an image click
            // ends the splash here.
            if (config.autoCountDown) { // 是否启动内置的广告计时器;
                startCountdown()
            }
        } else {
            listener?.onFinished(false, -1)
            customView?.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        // Both steps stop pending work that would otherwise call requireView() after the view is
        // gone.
        handler.removeCallbacks(countdownTask)
        scope.cancel()
        super.onDestroyView()
    }

    private var config = SplashConfig()
    private val scope = MainScope()

    private var customView: View? = null
    private val repository = SplashScreen()
    private val handler = Handler()
    /**
     * Set by showSplashScreen before startCountdown runs, because bindEntity calls
     * showSplashScreen first. It paces every countdown tick.
     */
    private var duration: Long = 0
    /**
     * Each run lowers the skip button's progress by one and reposts itself after duration / 105
     * ms; for example, a duration of 2100 gives a 20 ms tick. When isEmptyProgress() is true, it
     * ends the splash the same way a skip does but reports status 0.
     */
    private val countdownTask: Runnable = object : Runnable {
        override fun run() {
            val closeBtn = requireView().findViewById<CountDownProgressBar>(R.id.skip_button)
            closeBtn.progress = closeBtn.progress - 1
            if (closeBtn.isEmptyProgress()) {
                handler.removeCallbacks(this)
                updateVisibility(false)
                setInteractive(false)
                showLoading()
                if (!isDestroyed2) {
                    customView?.visibility = View.GONE
                    listener?.onStatusChanged(0) // 0：倒计时结束;
                }
            } else {
                handler.postDelayed(this, duration / 105)
            }
        }
    }

    override fun setListener(listener: SplashController.SplashCallback) {
        this.listener = listener
    }

    private fun startCountdown() {
        // Removes any queued tick before posting, so a second call does not start a second
        // countdown chain.
        listener?.onTimeChanged(duration)
        handler.removeCallbacks(countdownTask)
        handler.post(countdownTask)
    }

    // 将图片显示出来;
    private fun showSplashScreen(entity: SplashEntity) {
        // The duration and the click listener below are set whether or not an image exists or
        // loads.
        duration = repository.getStayDuration(entity)
        if (repository.hasImage(entity)) {
            scope.launch {
                var bitmap: Bitmap? = null
                withContext(Dispatchers.IO) {
                    bitmap = repository.getBitmap(entity)
                }
                // markShown is called only when a bitmap was obtained. If the bitmap is null the
                // views are left unchanged, while the countdown may still run.
                bitmap?.let {
                    repository.markShown(entity)
                    updateVisibility(true)
                    if (!isDestroyed2) {
                        requireView().findViewById<ImageView>(R.id.splash_image).setImageBitmap(it)
                        customView?.visibility = View.GONE
                    }
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.splash_image).setOnClickListener { // 点击广告内容;
            // When the entity has no action, a click does nothing and the countdown keeps running.
            if (entity.action.isNullOrEmpty()) {
                return@setOnClickListener
            }
            setInteractive(false)
            showLoading()
            handler.removeCallbacks(countdownTask)
            updateVisibility(false)
            if (!isDestroyed2) {
                listener?.onActionClicked(entity.action)
                listener?.onStatusChanged(2) // 2：点击广告内容;
            }
        }
    }

    /**
     * show=true reveals the image, plus the skip button when showSkip is set, and reports
     * onSkipped(true). show=false hides the skip button only when showSkip is set, and hides the
     * image and reports onSkipped(false) only when hideViewWhenEnd is set.
     */
    private fun updateVisibility(show: Boolean) {
        if (isDestroyed2) {
            return
        }
        if (show) {
            if (config.showSkip) {
                requireView().findViewById<CountDownProgressBar>(R.id.skip_button).visibility = View.VISIBLE
            }
            requireView().findViewById<ImageView>(R.id.splash_image).visibility = View.VISIBLE
            listener?.onSkipped(true)
        } else {
            if (config.showSkip) {
                requireView().findViewById<CountDownProgressBar>(R.id.skip_button).visibility = View.INVISIBLE
            }
            if (config.hideViewWhenEnd) {
                requireView().findViewById<ImageView>(R.id.splash_image).visibility = View.GONE
                listener?.onSkipped(false)
            }
        }
    }

    /**
     * All three exit paths pass false, so a second tap cannot report another status.
     */
    fun setInteractive(on: Boolean) {
        if (isDestroyed2) {
            return
        }
        requireView().findViewById<CountDownProgressBar>(R.id.skip_button).isEnabled = on
        requireView().findViewById<ImageView>(R.id.splash_image).isEnabled = on
    }

    private fun showLoading() {
        if (isDestroyed2) {
            return
        }
        // The skip button is reset even when showSkip is false, but the loading spinner appears
        // only when showSkip is true.
        requireView().findViewById<CountDownProgressBar>(R.id.skip_button).reset()
        if (config.showSkip) {
            requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.VISIBLE
        }
    }
}

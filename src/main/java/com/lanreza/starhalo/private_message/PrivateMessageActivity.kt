/*
 * Hosts one fragment handed over by the static start call, full screen in a container with the
 * title bar hidden. start stores the fragment in a companion field, and onCreate takes it and
 * clears the field. onSaveInstanceState writes the fragment to the bundle so a recreated activity
 * can restore it when the field is empty. When neither source yields a fragment, onCreate finishes
 * at once.
 */
package com.lanreza.starhalo.private_message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.lanreza.starhalo.R
import com.lanreza.starhalo.ui.base.BaseActivity
import me.yokeyword.fragmentation.ISupportFragment

class PrivateMessageActivity : BaseActivity() {

    companion object {
        /**
         * Shared by all instances; holds the fragment only between start and the next onCreate.
         */
        private var pendingFragment: Fragment? = null

        fun start(activity: Context, fragment: Fragment, flag: Int) {
            pendingFragment = fragment
            val intent = Intent(activity, PrivateMessageActivity::class.java)
            // A flag of zero or less adds nothing to the Intent.
            if (flag > 0) intent.addFlags(flag)
            activity.startActivity(intent)
        }
    }

    private var currentFragment: Fragment? = null
    private val fragmentStateKey = "key_save_fragment"
    override fun shouldReportStayTime() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentFragment = pendingFragment
        // After recreation the companion field is null, so the fragment is fetched from the bundle
        // by the name that onSaveInstanceState stored.
        if (currentFragment == null) {
            if (savedInstanceState != null) {
                savedInstanceState.getString(fragmentStateKey)?.let { name ->
                    currentFragment = supportFragmentManager.getFragment(savedInstanceState, name)
                }
            }
            if (currentFragment == null) {
                finish()
                return
            }
        }
        setContentView(R.layout.activity_fragment_container)
        findViewById<Toolbar>(R.id.title_bar).visibility = View.GONE
        if (currentFragment is ISupportFragment) {
            try {
                // Existing back stack entries are popped before the fragment is loaded as root; if
                // popping fails, the error is only printed and loading goes on.
                while (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStackImmediate()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            loadRootFragment(R.id.fl_container, currentFragment as ISupportFragment)
        } else {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fl_container, currentFragment!!)
                .commit()
        }
        pendingFragment = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        currentFragment?.takeIf { it.isAdded }?.let {
            // The fragment's toString result becomes its bundle key, and that key is itself saved
            // under fragmentStateKey so onCreate can find it; fragments not yet added are not
            // saved.
            val name = it.toString()
            outState.putString(fragmentStateKey, name)
            supportFragmentManager.putFragment(outState, name, currentFragment!!)
        }
    }
}

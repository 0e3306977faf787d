/*
 * Lets a provider wire its login button to a callback, then receive forwarded activity results.
 */
package com.ixnobex.login.logic

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment

interface LoginPresenter {
    fun bind(buttonLogin: View, fragment: Fragment, result: LoginCallback)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}

/*
 * Manages a phone number entry row: a country code label, the number field and a clear icon,
 * inside a container passed in by the caller. The Next button is enabled by the number field, and
 * the error label is hidden again on each edit. The country starts as the first configured entry
 * and can be changed through a picker dialog, which redraws the code label. fullPhone joins the
 * label text and the trimmed number, so "+44" and " 7700 " give "+447700". showError marks the
 * container's first child as selected, and the next edit clears that mark along with the error
 * text.
 */
package com.ixnobex.login.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ixnobex.login.LoginCompat
import com.ixnobex.login.R
import com.ixnobex.login.api.LoginConfig.CountryPhoneCode
import com.ixnobex.login.logic.AccountPresenter

class PhoneInputController(
    val cvInput: ViewGroup,
    val btnNext: Button,
    val tvPhoneErrorTips: TextView
) : View.OnClickListener {

    private val codeView: TextView = cvInput.findViewById(R.id.tvCode)
    private val phoneInput: EditText = cvInput.findViewById(R.id.etPhone)
    private val clearIcon: ImageView = cvInput.findViewById(R.id.ivClear)
    /**
     * Stays null when the config has no country list; updateCodeView then leaves the label as laid
     * out.
     */
    private var selectedCountry: CountryPhoneCode? = null

    val fullPhone: String
        get() = "${codeView.text.toString().trim()}${phoneInput.text.toString().trim()}"

    init {
        val countryCodes = AccountPresenter.getInstance().loginConfig.countryCodes
        if (countryCodes != null) {
            selectedCountry = countryCodes[0]
        }
        phoneInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Any input, even spaces, enables Next, because the check uses the untrimmed text.
                // The clear icon follows the button's state.
                btnNext.isEnabled = phoneInput.text.isNotEmpty()
                clearIcon.visibility = if (btnNext.isEnabled) View.VISIBLE else View.GONE
                // Editing clears a shown error and the selected mark that showError set on the
                // first child.
                if (tvPhoneErrorTips.visibility == View.VISIBLE) {
                    tvPhoneErrorTips.visibility = View.GONE
                    cvInput.getChildAt(0).isSelected = false
                }
            }

        })
        updateCodeView()
        codeView.setOnClickListener(this)
        clearIcon.setOnClickListener(this)
    }

    fun showError(errorMsg: String) {
        tvPhoneErrorTips.text = errorMsg
        tvPhoneErrorTips.visibility = View.VISIBLE
        cvInput.getChildAt(0).isSelected = true
    }

    private fun updateCodeView() {
        val country = selectedCountry ?: return
        codeView.text = "+${country.code}"
        var icon: Drawable? = null
        // Only positive resource ids are loaded; any other value leaves the label without a flag.
        if (country.flagRes > 0) {
            icon = LoginCompat.getDrawableCompat(cvInput.resources, country.flagRes)
        }
        // Bounds are needed because setCompoundDrawables and setCompoundDrawablesRelative draw
        // with the drawable's current bounds.
        icon?.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        // On API 17 and later the flag goes on the start side, so it follows right-to-left
        // layouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            codeView.setCompoundDrawablesRelative(icon, null, null, null)
        } else {
            codeView.setCompoundDrawables(icon, null, null, null)
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tvCode) {
            showCountryPicker()
        } else if (v?.id == R.id.ivClear) {
            phoneInput.setText(null)
        }
    }

    private fun showCountryPicker() {
        val build = AlertDialog.Builder(cvInput.context)
        val data = mutableListOf<CountryPhoneCode>()
        val countryCodes = AccountPresenter.getInstance().loginConfig.countryCodes
        if (countryCodes != null) {
            data.addAll(countryCodes)
        }
        // The China entry (+86) is appended after the configured codes only when showSkip is on,
        // so it can appear alongside a configured +86.
        if (AccountPresenter.getInstance().loginConfig.showSkip) {
            data.add(CountryPhoneCode(86, "China", R.drawable.login_china_icon))
        }
        // With one entry or none there is nothing to choose, so no dialog opens and the current
        // code stays.
        if (data.size <= 1) {
            return
        }
        val adapter =
            object : ArrayAdapter<CountryPhoneCode>(
                cvInput.context,
                android.R.layout.simple_list_item_1,
                data
            ) {
                // The default item view would show toString(); this override shows the country
                // name with its flag instead.
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val inflater = LayoutInflater.from(context)
                    return bindItemView(
                        inflater,
                        position,
                        convertView,
                        parent,
                        android.R.layout.simple_list_item_1
                    )
                }

                private fun bindItemView(
                    inflater: LayoutInflater,
                    i: Int,
                    convertView: View?,
                    group: ViewGroup,
                    resource: Int
                ): View {
                    // A recycled row is reused, and a new one is inflated only when the list
                    // offers none.
                    var view = convertView
                    if (view == null) {
                        view = inflater.inflate(resource, group, false)
                    }
                    val textView = view!!.findViewById<View>(android.R.id.text1) as TextView
                    val item = getItem(i)
                    textView.text = item?.countryName
                    val icon = if (item!!.flagRes > 0) LoginCompat.getDrawableCompat(
                        cvInput.resources,
                        item.flagRes
                    ) else null
                    icon?.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
                    textView.setCompoundDrawables(icon, null, null, null)
                    textView.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                    return view
                }
            }
        // The tapped position indexes the same data list, so the chosen entry becomes the selected
        // country and the label is redrawn before the dialog closes.
        build.setAdapter(adapter, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                selectedCountry = adapter.getItem(i)
                updateCodeView()
                di.dismiss()
            }

        })
        val alertDialog = build.create()
        alertDialog.show()

    }
}

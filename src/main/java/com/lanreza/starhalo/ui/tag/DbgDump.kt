package com.lanreza.starhalo.ui.tag

// TEMPORARY debug helper of helper "post"; removed before the report.
object DbgDump {
    @JvmStatic
    fun later(v: android.view.View, tag: String) {
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({ System.out.println("DBG dump " + tag); dump(v, "") }, 1500)
    }

    @JvmStatic
    fun dump(v: android.view.View, ind: String) {
        val id = try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "-" }
        System.out.println("DBG " + ind + v.javaClass.simpleName + " id=" + id + " vis=" + v.visibility + " " + v.width + "x" + v.height + (if (v is android.widget.TextView) " '" + v.text + "'" else ""))
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), ind + "  ")
    }
}

/*
 * Stores booleans, strings and ints in the private SharedPreferences file named
 * "FlutterSharedPreferences". The file is opened when the object is first used, through
 * MyApplication.context(), so that context must be available by then.
 */
package app.device

import android.annotation.SuppressLint
import android.content.Context
import androidx.core.content.edit
import com.jalveno.iez2.MyApplication

object PreferenceStore {
    private val prefs = MyApplication.context().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit { putBoolean(key, value) }
    }

    fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        return prefs.getBoolean(key, defValue)
    }

    @SuppressLint("ApplySharedPref")
    fun putString(key: String, value: String) {
        // Unlike the other writers, putString commits synchronously, so the value is on disk when
        // it returns; the other writers apply in the background.
        prefs.edit(commit = true) { putString(key, value) }
    }

    fun getString(key: String, defValue: String = ""): String? {
        return prefs.getString(key, defValue)
    }

    fun putInt(key: String, value: Int){
        prefs.edit { putInt(key, value) }
    }

    fun getInt(key: String, defValue: Int = 0): Int{
        return prefs.getInt(key, defValue)
    }

    fun remove(key: String) {
        prefs.edit { remove(key) }
    }
}

/*
 * Opens a URL in an external app from MainActivity. A short toast is shown instead when the URL is
 * null or empty, or when no activity can handle it.
 */
package com.jalveno.iez2.util

import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.jalveno.iez2.MainActivity

object SystemUtils {

    fun openBrowser(mainActivity: MainActivity, url: String) {
        if (!StringUtils.isNullOrEmpty(url)) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // 检查是否有应用可以处理该Intent
            if (intent.resolveActivity(mainActivity.packageManager) != null) {
                mainActivity.startActivity(intent)
            } else {
                Toast.makeText(mainActivity, "无法打开浏览器", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(mainActivity, "无效的url", Toast.LENGTH_SHORT).show()
        }
    }
}

/*
 * Opens a URL in whichever app handles ACTION_VIEW for it, and shows a short toast when the URL is
 * empty or no app can handle it.
 */
package app.device

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.jalveno.iez2.MainActivity

object UrlOpener {
    fun openUrl(mainActivity: MainActivity, url: String) {
        val toastMessage = when {
            ValueUtils.isBlank(url) -> {
                "无效的url"
            }
            else -> {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (browserIntent.resolveActivity(mainActivity.packageManager) != null) {
                    mainActivity.startActivity(browserIntent)
                    // Returning here skips the toast after a successful launch.
                    return
                } else {
                    "无法打开浏览器"
                }
            }
        }
        Toast.makeText(mainActivity, toastMessage, android.widget.Toast.LENGTH_SHORT).show()
    }
}

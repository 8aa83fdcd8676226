/*
 * Hosts the Flutter UI and connects two native channels to the engine's binary messenger. It then
 * routes each launch intent and each new intent through handleIntent. configureFlutterEngine must
 * run before handleIntent, because handleIntent reads the lateinit myMethodChannel.
 */
package com.jalveno.iez2

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import app.device.PreferenceStore
import com.jalveno.iez2.util.NfcUtils
import com.jalveno.iez2.widget.WidgetConstant
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    private lateinit var myMethodChannel: MyMethodChannel

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        myMethodChannel = MyMethodChannel(this, messenger)
        LocationPlugin(this, messenger)
        // The launch intent is handled only after the channel exists. Reading myMethodChannel
        // before it is assigned throws UninitializedPropertyAccessException.
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this newest intent instead of the launch
        // one.
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * 小组件带来的 openPage 交给 Flutter 通过 getSchemePageName 取走；发现的 NFC 标签交给 NfcUtils，并把 id 推给 Flutter
     */
    private fun handleIntent(intent: Intent) {
        val openPage = intent.getStringExtra(WidgetConstant.OPEN_PAGE)
        if (!openPage.isNullOrEmpty()) {
            // The page name is saved before Flutter is told, so it is already stored when Flutter
            // asks for it.
            PreferenceStore.putString(WidgetConstant.OPEN_PAGE, openPage)
            myMethodChannel.openPage()
        }
        val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
        if (tag != null) {
            NfcUtils.setTag(tag)
            // Only the tag id goes to Flutter, as a hex string. The Tag object itself is kept by
            // NfcUtils.
            myMethodChannel.sendNfcTag(NfcUtils.bytesToHexStr(tag.id))
        }
    }
}

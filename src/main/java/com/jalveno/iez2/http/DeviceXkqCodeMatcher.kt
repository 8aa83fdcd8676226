/*
 * Predicate that matches a DeviceInfo whose xkqCode exactly equals the given xkqCode.
 */
package com.jalveno.iez2.http

import com.jalveno.iez2.widget.device_control.DeviceModel as DeviceInfo

class DeviceXkqCodeMatcher(
  private val xkqCode: String
) : (DeviceInfo) -> Boolean {
  override fun invoke(device: DeviceInfo): Boolean {
    return device.xkqCode == xkqCode
  }
}

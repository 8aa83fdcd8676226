/*
 * Predicate that matches a DeviceChannel whose iuId exactly equals the given iuId.
 */
package com.jalveno.iez2.http

import com.jalveno.iez2.widget.device_control.IuModel as DeviceChannel

class ChannelIuIdMatcher(
  private val iuId: String
) : (DeviceChannel) -> Boolean {
  override fun invoke(channel: DeviceChannel): Boolean {
    return channel.iuId == iuId
  }
}

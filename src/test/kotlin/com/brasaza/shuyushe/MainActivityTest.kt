package com.brasaza.shuyushe

import com.brasaza.shuyushe.TestApp.events
import com.brasaza.shuyushe.TestApp.launch
import com.brasaza.shuyushe.TestApp.react
import com.brasaza.shuyushe.callnative.CallNativeModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun `M1 launch makes the React context with both modules and resume reports PiP off`() {
    val activity = launch()
    assertNotNull(react.getNativeModule(JPushModule::class.java))
    assertNotNull(react.getNativeModule(CallNativeModule::class.java))
    assertEquals(activity.get(), react.currentActivity)
    activity.pause().resume()
    assertEquals(false, events("CallPipModeChanged").single()["active"])
  }
}

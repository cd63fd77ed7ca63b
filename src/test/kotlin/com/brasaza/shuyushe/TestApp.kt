/*
 * Test helpers: start the app as the phone does (MainApplication, then MainActivity launched with
 * the launcher intent, the main looper run) and play the JS side: call a module through the React
 * context that the host made, read its Promise, read the events that reached JS.
 */
package com.brasaza.shuyushe

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

object TestApp {
  val app: Application
    get() = RuntimeEnvironment.getApplication()

  val react: ReactApplicationContext
    get() = (app as ReactApplication).reactNativeHost.currentReactContext!!

  /** Launches MainActivity as the launcher does, with [extras] added, and runs the looper 300 ms. */
  fun launch(extras: Intent.() -> Unit = {}): ActivityController<MainActivity> {
    val intent =
        Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(app, MainActivity::class.java)
            .apply(extras)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle(300) }
  }

  fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

  fun <T : NativeModule> module(type: Class<T>): T = react.getNativeModule(type)!!

  /** Payloads of the events named [name] that reached JS, oldest first. */
  fun events(name: String): List<Map<String, Any?>> =
      react.jsEvents.filter { it.name == name }.map { (it.data as WritableMap).toHashMap() }

  fun js(call: (Promise) -> Unit): JsPromise = JsPromise().also(call)
}

/** The JS side of one call: what the module resolved, or the code it rejected with. */
class JsPromise : Promise {
  var value: Any? = null
  var error: String? = null
  var settled = false

  override fun resolve(value: Any?) {
    this.value = value
    settled = true
  }

  override fun reject(code: String?, message: String?) {
    error = code
    settled = true
  }

  override fun reject(code: String?, message: String?, throwable: Throwable?) = reject(code, message)

  @Suppress("UNCHECKED_CAST")
  val map: Map<String, Any?>
    get() = (value as WritableMap).toHashMap()

  @Suppress("UNCHECKED_CAST")
  val list: List<Map<String, Any?>>
    get() = (value as WritableArray).toArrayList() as List<Map<String, Any?>>
}

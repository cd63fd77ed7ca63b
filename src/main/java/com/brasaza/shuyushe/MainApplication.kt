/*
 * The Application: its React Native host lists one package, which creates the two native modules
 * that JS calls, JPushModule and CallNativeModule.
 */
package com.brasaza.shuyushe

import android.app.Application
import com.brasaza.shuyushe.callnative.CallNativeModule
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class MainApplication : Application(), ReactApplication {

  private val reactNativeHost: ReactNativeHost =
      object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(
            object : ReactPackage {
              override fun createNativeModules(
                  reactContext: ReactApplicationContext
              ): List<NativeModule> =
                  listOf(JPushModule(reactContext), CallNativeModule(reactContext))
            })
      }

  override fun getReactNativeHost(): ReactNativeHost = reactNativeHost
}

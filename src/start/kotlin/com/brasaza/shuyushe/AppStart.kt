/*
 * The start (see README): runs the app under Robolectric as the phone's launcher starts it.
 * Robolectric makes MainApplication from the manifest; MainActivity is then launched with the
 * launcher intent, carrying the extras given as one JSON object in -Dextras (a call or a
 * notification click, as the phone hands them over). The main looper then runs for 7 s of clock
 * time, past every retry; the React Native stand-in prints each event as it reaches JS.
 */
package com.brasaza.shuyushe

import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStart {
  @Test
  fun start() {
    val intent =
        Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    val extras = JSONObject(System.getProperty("extras").orEmpty().ifBlank { "{}" })
    extras.keys().forEach { key ->
      when (val value = extras.get(key)) {
        is Boolean -> intent.putExtra(key, value)
        is Int -> intent.putExtra(key, value)
        else -> intent.putExtra(key, value.toString())
      }
    }
    println("Launching MainActivity with extras $extras")
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
  }
}

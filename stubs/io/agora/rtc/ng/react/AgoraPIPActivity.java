/*
 * Plain stand-in for react-native-agora's AgoraPIPActivity (the Agora SDK is not served): a React
 * Native activity; picture-in-picture itself is Android's.
 */
package io.agora.rtc.ng.react;

import com.facebook.react.ReactActivity;

public class AgoraPIPActivity extends ReactActivity {}

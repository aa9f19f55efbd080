/*
 * Exposes the library version name and starts the orientation sensor with the application context.
 */
package ly.img.android;

import android.support.annotation.Keep;

import ly.img.android.pesdk.utils.OrientationSensor;

@Keep
class PESDKInit {

  public static final String VERSION_NAME = BuildConfig.VERSION_NAME;

  @Keep
  private static void init() {
    OrientationSensor.initSensor(PESDK.getAppContext());
  }

}

// Stand-in for Umeng share's bitmap helper. The app only declares fields of this type and never
// calls it.
package com.umeng.socialize.utils;

public class BitmapUtils {
}

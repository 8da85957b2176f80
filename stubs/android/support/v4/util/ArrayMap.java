// Stand-in for the Android support library's ArrayMap: a java.util map.
package android.support.v4.util;

import java.util.LinkedHashMap;

public class ArrayMap<K, V> extends LinkedHashMap<K, V> {
}

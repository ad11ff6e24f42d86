package com.galtenor.open;

import java.util.LinkedHashMap;

/**
 * Device and build info, by name, that the version query tells the update server.
 */
final class InfoMap extends LinkedHashMap {
}

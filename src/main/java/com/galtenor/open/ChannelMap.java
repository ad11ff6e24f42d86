package com.galtenor.open;

import java.util.HashMap;

/**
 * Channel info parts, by build info key, once worked out.
 */
final class ChannelMap extends HashMap {
}

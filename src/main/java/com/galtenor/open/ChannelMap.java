package com.galtenor.open;

import java.util.HashMap;

final class ChannelMap extends HashMap {
}

package com.galtenor.open;

import java.util.HashMap;

final class InfoMap extends HashMap {
}

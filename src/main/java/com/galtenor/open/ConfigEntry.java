package com.galtenor.open;

/**
 * One entry of a .cfg config file.
 */
public final class ConfigEntry {
}

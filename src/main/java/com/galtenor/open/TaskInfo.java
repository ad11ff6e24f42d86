package com.galtenor.open;

/**
 * A download task waiting for the version check service.
 */
final class TaskInfo {
}

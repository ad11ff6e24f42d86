/*
 * Runs one DownloadService download on its worker thread and then frees that url's slot in the
 * shared progressCache, so startDownload accepts the url again.
 */
package com.galtenor.open;

final class DownloadJobRunnable implements Runnable {

    private final DownloadService service;
    private final String url;
    private final String savePath;
    private final String fileName;
    private final String md5;
    private final String packageName;
    private final String versionTag;
    private final String cacheKey;

    DownloadJobRunnable(DownloadService svc, String dlUrl, String path, String name,
                        String hash, String pkg, String ver, String key) {
        this.service = svc;
        this.url = dlUrl;
        this.savePath = path;
        this.fileName = name;
        this.md5 = hash;
        this.packageName = pkg;
        this.versionTag = ver;
        this.cacheKey = key;
    }

    @Override
    public void run() {
        try {
            DownloadService.download(service, url, savePath, fileName, md5, packageName, versionTag);
        } finally {
            // The finally removes the key even when download throws an unchecked exception.
            // Holding the map's lock keeps this removal apart from startDownload's check-and-put.
            synchronized (DownloadService.progressCache) {
                DownloadService.progressCache.remove(cacheKey);
            }
        }
    }
}

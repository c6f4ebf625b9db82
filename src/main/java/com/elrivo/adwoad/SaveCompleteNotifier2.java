package com.elrivo.adwoad;

/**
 * SaveCompleteNotifier2 将通知 js 保存到本地完成。
 */
final class SaveCompleteNotifier2 implements Runnable {
    private ImageSaveTask3 task;

    /**
     * 构造一个新的 SaveCompleteNotifier2。
     *
     * @param task 任务
     */
    SaveCompleteNotifier2(ImageSaveTask3 task) {
        this.task = task;
    }

    /**
     * Runs via post on the UI thread, after the image save has returned.
     */
    public void run() {
        task.display.webView.loadUrl("javascript:adwoSaveToAlbumComplete();");
    }
}

/*
 * Runnable that performs one web view action chosen by index: click the first task option,
 * reschedule itself on the UI thread, or load a fixed evaluation page.
 */
package app.web;

public final class WebActionRunner implements Runnable {
    public final int index;
    public final JsBridge bridge;

    public WebActionRunner(JsBridge bridge, int index) {
        this.index = index;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        // Index 1 does no work itself; it posts a copy with index 2, which falls through to the
        // default page load.
        switch(this.index) {
            case 0:
                this.bridge.activity.webView.evaluateJavascript("let d=document.querySelector('.ewok-rater-task-option li .button');d&&d.click()", null);
                return;
            case 1:
                JsBridge bridge = this.bridge;
                bridge.activity.runOnUiThread(new WebActionRunner(bridge, 2));
                return;
            default:
                JsBridge target = this.bridge;
                target.activity.webView.loadUrl("https://www.raterhub.com/evaluation/rater");
        }
    }
}

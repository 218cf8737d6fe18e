/*
 * Grants web permission requests and injects a page-reading script once a rater-site page finishes
 * loading. The activity's variant picks which script is injected. The script reports back through
 * the JavaScript bridge registered under the LBT name, which drives the activity's task timer. A
 * window flag inside the script keeps one page from reporting its task twice.
 */
package app.web;

import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.calradex.iczubak.calradex.MainActivity;

public final class ChromeClient extends WebChromeClient {

    /**
     * Read for its variant field each time a page finishes loading.
     */
    public final MainActivity activity;

    public ChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The origin must match from its start: http or https, then the www host, with any path after
     * it. A matching page is granted every resource it asked for.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Only the rater site's pages get what they ask for; any other page is refused.
        if (request.getOrigin().toString().matches("^https?://www\\.raterhub\\.com.*")) request.grant(request.getResources());
        else request.deny();
    }

    /**
     * In both scripts the category is the index of the first of seven title patterns that matches,
     * or 7 if none do. Seconds come from the minutes and seconds in the estimate text, with 300
     * when none are found; for example '2.5min' gives 150. Variant 0 also gathers side-by-side
     * result links into a JSON map keyed L1, R1 and so on, and sends it through gotS2Dlinks.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // url is assigned inside the condition, so a null URL ends the check before the pattern
        // match.
        String url;
        // Once a rater page has loaded, inject the script that reports task data back through the LBT bridge
        if (newProgress == 100 && (url = view.getUrl()) != null && url.matches("^https?://www\\.raterhub\\.com.*"))
            view.loadUrl(activity.variant == 0 ?
                    "javascript:!function(e,t,o){let l,s,n,i=0,a=document;if(a[e]('task_action-show')||~location.href.indexOf('/rater/task/show')){l=a[t]('.ewok-estimated-task-weight,#ewok-estimated-task-time,.ewok-rater-header'),s=a[t]('.ewok-task-action-header h1').textContent,n=a[e]('taskIds').value.split(',')[0];for(;7>i&&![/display/i,/experimental/i,/image/i,/review/i,/side/i,/time/i,/url/i][i].test(s);i++);l=l?l.textContent.replace(/\\s+/g,''):'';let r=/([\\d\\.]+)min/i.exec(l)||0,d=/([\\d\\.]+)sec/i.exec(l)||0;r&&(r=60*parseFloat(r[1])),d&&(d=parseFloat(d[1])),l=0|r+d||300,window.lbt||(LBT.getData(i,l,n),window.lbt=1);let u=function(){let e={},l=!1;const i=a[o]('ewok-buds-side');if(i.length){let s=i[0][o]('ewok-buds-result-html'),n=s.length,a=i[0][o]('ewok-buds-result-controls');for(let o=0;o<n;o++){let i='L'+(o+1);l=!0;let n=s[o][t]('a');e[i]=n?decodeURIComponent((n.dataset.oldhref||n.getAttribute('oldhref')||n.href).replace(/https?:\\/\\/www\\.(?:google|raterhub)\\.com\\/evaluation\\/url\\?q=/i,'')):'nolp.html',a[o].classList.contains('ewok-buds-is-inline-contextual')&&(e[i]=0+e[i])}if(i.length>1){let s=i[1][o]('ewok-buds-result-html'),n=s.length,a=i[1][o]('ewok-buds-result-controls');for(let o=0;o<n;o++){let i='R'+(o+1);l=!0;let n=s[o][t]('a');e[i]=n?decodeURIComponent((n.dataset.oldhref||n.getAttribute('oldhref')||n.href).replace(/https?:\\/\\/www\\.(?:google|raterhub)\\.com\\/evaluation\\/url\\?q=/i,'')):'nolp.html',a[o].classList.contains('ewok-buds-is-inline-contextual')&&(e[i]=0+e[i])}}}if(l)return JSON.stringify(e)}();u&&LBT.gotS2Dlinks(u)}else a[e]('task-index')&&LBT.gotIndexPage(a[t]('.ewok-rater-no-tasks')?0:1,/continue/i.test(a[t]('.container').textContent)?1:0)}('getElementById','querySelector','getElementsByClassName');" :
                    "javascript:!function(i,a,o){let n,s,r,d=0;if(i[a]('task_action-show')||~location.href.indexOf('/rater/task/show')){for(n=i[o]('.ewok-estimated-task-weight')||i[o]('#ewok-estimated-task-time')||i[o]('.ewok-rater-header'),s=i[o]('.ewok-task-action-header h1').textContent,r=i[a]('taskIds').value.split(',')[0],n=n?n.textContent.replace(/\\s+/g,''):'';d<7&&![/display/i,/experimental/i,/image/i,/review/i,/side/i,/time/i,/url/i][d].test(s);d++);let e=/([\\d\\.]+)min/i.exec(n)||0,t=/([\\d\\.]+)sec/i.exec(n)||0;e=e&&60*parseFloat(e[1]),t=t&&parseFloat(t[1]),n=0|e+t||300,window.lbt||(LBT.getData(d,n,r),window.lbt=1)}else i[a]('task-index')&&LBT.gotIndexPage(i[o]('.ewok-rater-no-tasks')?0:1,/continue/i.test(i[o]('.container').textContent)?1:0)}(document,'getElementById','querySelector');"
            );
    }

}

/*
 * Puts a page into the SDK's webview list so the app can find it by address. Each script the app
 * executes in the page is recorded instead of run.
 */
package cn.gov.vallenor.app;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.ArrayList;
import java.util.List;

/** An open page of the DCloud host: it records the scripts that the app runs in it. */
public class Page implements IWebview {

    public final List<String> scripts = new ArrayList<>();
    private final String url;

    private Page(String url) {
        this.url = url;
    }

    /** Opens the page in the host, as the only page of its address. */
    public static Page open(String url) {
        // Drops any page with the same address left by an earlier test, so only the newest page
        // receives scripts.
        SDK.obtainAllIWebview().removeIf(page -> page.getOriginalUrl().equals(url));
        Page page = new Page(url);
        SDK.obtainAllIWebview().add(page);
        return page;
    }

    @Override
    public String getOriginalUrl() {
        return url;
    }

    @Override
    public void executeScript(String script) {
        scripts.add(script);
    }
}

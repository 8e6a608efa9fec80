package io.dcloud.common.DHInterface;

/**
 * Stand-in for a page of the DCloud HTML5+ host: the host (here a test or the README's example)
 * implements it for each open page.
 */
public interface IWebview {

    /** The page's address, e.g. "doctorChat.html". */
    String getOriginalUrl();

    /** Runs the script in the page. */
    void executeScript(String script);
}

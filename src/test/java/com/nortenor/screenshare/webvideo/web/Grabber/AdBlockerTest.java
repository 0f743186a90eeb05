/*
 * Checks AdBlocker's host matching against the host list it ships with. Before update nothing is
 * blocked. Afterwards a URL is blocked when its host, ignoring case and port, equals a listed host
 * or ends in one at a dot. Parents of a listed subdomain, names that only share trailing letters,
 * hosts named only in the path, URLs without a host, and null are not blocked.
 */
package com.nortenor.screenshare.webvideo.web.Grabber;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdBlockerTest {

    @Test
    public void shippedHostsMatchTheirHostAndSubdomainsOnly() {
        AdBlocker blocker = new AdBlocker();
        assertFalse("nothing blocked before update", blocker.checkThroughFilters("https://doubleclick.net/ad"));
        // update loads the list through the application context; checks made before it see an
        // empty list.
        blocker.update(RuntimeEnvironment.getApplication());

        assertTrue(blocker.checkThroughFilters("https://doubleclick.net/ad"));
        assertTrue(blocker.checkThroughFilters("https://securepubads.g.doubleclick.net/tag/js/gpt.js"));
        // Mixed case and an explicit port still match, so only the host name is compared.
        assertTrue(blocker.checkThroughFilters("http://AD.DoubleClick.NET:8080/x?y=1"));
        assertTrue(blocker.checkThroughFilters("https://adservice.google.com/adsid"));

        assertFalse("a listed subdomain does not block its parent", blocker.checkThroughFilters("https://www.google.com/"));
        assertFalse("a suffix that is not a whole label", blocker.checkThroughFilters("https://notdoubleclick.net/ad"));
        assertFalse("a host named only in the path", blocker.checkThroughFilters("https://www.example.com/doubleclick.net/ad"));
        assertFalse(blocker.checkThroughFilters("about:blank"));
        assertFalse(blocker.checkThroughFilters(null));
    }
}

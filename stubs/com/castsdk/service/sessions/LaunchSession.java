// Stand-in for the casting SDK's com.castsdk.service.sessions.LaunchSession, which can't be had
// here: the handle of one media launched on a TV.
package com.castsdk.service.sessions;

public class LaunchSession {
}

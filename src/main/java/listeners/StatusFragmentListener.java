/*
 * Not a Listener subtype; its one method, resumeVideo, takes no arguments.
 */
package listeners;

/**
 * A status page that plays a video resumes it when it is shown again.
 */
public interface StatusFragmentListener {
    void resumeVideo();
}

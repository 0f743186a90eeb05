/*
 * The kinds MediaCollection sorts entries into, one list per kind.
 */
package types;

public enum MediaType {
    VIDEO,
    IMAGE,
    AUDIO
}

package util;

/**
 * Stand-in for the media engine's source that a render.Renderer is built over; the project calls
 * nothing on it.
 */
public interface Source {
}

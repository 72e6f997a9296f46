package q;

/** Stand-in for the media engine's data source type, as transfer listeners are told of it. */
public interface c_2 {
}

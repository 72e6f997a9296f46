package K;

/** Stand-in for the media engine's bandwidth meter type. */
public interface e_2 {
}

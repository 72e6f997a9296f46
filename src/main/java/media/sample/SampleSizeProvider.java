package media.sample;

/**
 * Three int queries a sample reader answers; BitSampleReader implements it.
 */
public interface SampleSizeProvider {

    int getCount();

    int getFlags();

    int getSize();
}

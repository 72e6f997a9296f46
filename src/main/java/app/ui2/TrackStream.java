package app.ui2;

/** The sample stream a media period hands a renderer for one selected track. */
public interface TrackStream {
}

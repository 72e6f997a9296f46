package media.sample;

import audio.frame.FrameUtils;

import app.core.Track;
import functions.Transform;

import shared.SampleSink;

import util.PacketBuffer;

/**
 * Adapts a TrackOutput to two interfaces: as a SampleSink it passes each timed packet, with the
 * output's sink, to FrameUtils.writeSample. As a Transform it only casts its input to Track.
 */
public final class SampleOutputBridge implements SampleSink, Transform {

    public final TrackOutput output;

    public SampleOutputBridge(TrackOutput trackOutput) {
        this.output = trackOutput;
    }

    @Override
    public void writeSample(long timeUs, PacketBuffer packetBuffer) {
        FrameUtils.writeSample(timeUs, packetBuffer, this.output.sink);
    }

    @Override
    public Object apply(Object obj) {
        return (Track) obj;
    }
}

package app.core;

import java.util.List;

import metadata.Metadata;

/**
 * Listens to the player. A listener overrides the events it wants; the others do nothing.
 */
public interface ResultSink {
    default void onPayload(Payload payload) {
    }

    default void onMeta(Metadata metadata) {
    }

    default void onDecoded(DecodeResult result) {
    }

    default void onList(List list) {
    }

    default void setIndex(int index) {
    }

    default void setKey(ContentKey key, int index) {
    }

    default void onChanged(int page, Descriptor service, Descriptor request) {
    }

    default void onError(Exception error) {
    }
}

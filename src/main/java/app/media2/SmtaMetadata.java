/*
 * Value pairing a capture frame rate with an SVC temporal layer count. As a MetadataWriter it adds
 * nothing and wraps no format or bytes, so only its two fields matter for equality, hashing and
 * printing.
 */
package app.media2;

import app.core.CodecFormat;
import app.core.MetadataBuilder;
import app.core.MetadataWriter;

public final class SmtaMetadata implements MetadataWriter {

	public SmtaMetadata(int svcTemporalLayerCount, float captureFrameRate) {
		this.captureFrameRate = captureFrameRate;
		this.svcTemporalLayerCount = svcTemporalLayerCount;
	}

	@Override
	public final void populateMetadata(MetadataBuilder metadataBuilder) {
	}

	@Override
	public final CodecFormat getWrappedFormat() {
		return null;
	}

	@Override
	public final byte[] getWrappedBytes() {
		return null;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj != null) {
			Class<?> cls = obj.getClass();
			if (SmtaMetadata.class == cls) {
				SmtaMetadata smtaMetadata = (SmtaMetadata) obj;
				return this.captureFrameRate == smtaMetadata.captureFrameRate && this.svcTemporalLayerCount == smtaMetadata.svcTemporalLayerCount;
			}
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// 0x20F is 527 and 0x1F is 31, giving (hash(captureFrameRate) + 527) * 31 +
		// svcTemporalLayerCount. For example, a rate whose hash is h with 2 layers gives 31h +
		// 16337 + 2 = 31h + 16339.
		return ((Float.valueOf(this.captureFrameRate).hashCode() + 0x20F) * 0x1F) + this.svcTemporalLayerCount;
	}

	@Override
	public final String toString() {
		return "smta: captureFrameRate=" + this.captureFrameRate + ", svcTemporalLayerCount=" + this.svcTemporalLayerCount;
	}

	public final float captureFrameRate;
	public final int svcTemporalLayerCount;

}

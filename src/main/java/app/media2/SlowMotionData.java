/*
 * Holds a list of Segment ranges that must not overlap, checked once in the constructor. Equality,
 * hashing and toString all defer to the list.
 */
package app.media2;

import java.util.ArrayList;

import app.common.Checks;
import app.core.CodecFormat;
import app.core.MetadataBuilder;
import app.core.MetadataWriter;

public final class SlowMotionData implements MetadataWriter {

	public SlowMotionData(ArrayList arrayList) {
		this.segments = arrayList;
		// Segments must not overlap one another
		boolean overlaps = false;
		if (!arrayList.isEmpty()) {
			// Each segment's start is compared with the previous segment's end, so touching ranges
			// are allowed: [0-1000, 1000-2000] passes and [0-1000, 500-1500] fails. A list out of
			// start order also fails, because a start below the previous start is below the
			// previous end too. Empty and one-element lists pass.
			long previousEnd = ((Segment) arrayList.get(0)).endTimeMs;
			int i = 1;
			while (true) {
				if (i >= arrayList.size()) {
					break;
				} else if (((Segment) arrayList.get(i)).startTimeMs < previousEnd) {
					overlaps = true;
					break;
				} else {
					previousEnd = ((Segment) arrayList.get(i)).endTimeMs;
					i++;
				}
			}
		}
		Checks.checkArgument(!overlaps);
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
			if (SlowMotionData.class == cls) {
				return this.segments.equals(((SlowMotionData) obj).segments);
			}
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return this.segments.hashCode();
	}

	@Override
	public final String toString() {
		return "SlowMotion: segments=" + this.segments;
	}

	public final ArrayList segments;

}

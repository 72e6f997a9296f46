/*
 * Value for a time range with a speed divisor, used as the element type of SlowMotionData.
 * Equality, hashing and toString cover start, end and divisor.
 */
package app.media2;

import java.util.Locale;
import java.util.Objects;

import app.common.Checks;
import app.common.Platform;

public final class Segment {

	public Segment(int speedDivisor, long startTimeMs, long endTimeMs) {
		// Start must be strictly before end, so a range from 1000 to 1000 fails the check;
		// speedDivisor is not checked.
		Checks.checkArgument(startTimeMs < endTimeMs);
		this.startTimeMs = startTimeMs;
		this.endTimeMs = endTimeMs;
		this.speedDivisor = speedDivisor;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj != null) {
			Class<?> cls = obj.getClass();
			if (Segment.class == cls) {
				Segment segment = (Segment) obj;
				return this.startTimeMs == segment.startTimeMs && this.endTimeMs == segment.endTimeMs && this.speedDivisor == segment.speedDivisor;
			}
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Objects.hash boxes the three fields in the same order that equals compares them.
		return Objects.hash(Long.valueOf(this.startTimeMs), Long.valueOf(this.endTimeMs), Integer.valueOf(this.speedDivisor));
	}

	@Override
	public final String toString() {
		String str = Platform.DESCRIPTION;
		Locale locale = Locale.US;
		return "Segment: startTimeMs=" + this.startTimeMs + ", endTimeMs=" + this.endTimeMs + ", speedDivisor=" + this.speedDivisor;
	}

	public final long startTimeMs;
	public final long endTimeMs;
	public final int speedDivisor;

}

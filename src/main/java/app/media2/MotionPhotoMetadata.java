/*
 * Value holding where the still photo and the video sit inside a motion photo: the start position
 * and size of each, plus the photo's presentation timestamp in microseconds. As a MetadataWriter
 * it contributes nothing: populateMetadata is empty and both wrapped accessors return null.
 * Equality, hashing and toString cover all five fields.
 */
package app.media2;

import app.core.CodecFormat;
import app.core.MetadataBuilder;
import app.core.MetadataWriter;
import app.text.TextFactory;

public final class MotionPhotoMetadata implements MetadataWriter {

	public MotionPhotoMetadata(long photoStartPosition, long photoSize, long photoPresentationTimestampUs, long videoStartPosition, long videoSize) {
		this.photoStartPosition = photoStartPosition;
		this.photoSize = photoSize;
		this.photoPresentationTimestampUs = photoPresentationTimestampUs;
		this.videoStartPosition = videoStartPosition;
		this.videoSize = videoSize;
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
			// The comparison is by exact class, so only another MotionPhotoMetadata can be equal.
			if (MotionPhotoMetadata.class == cls) {
				MotionPhotoMetadata motionPhotoMetadata = (MotionPhotoMetadata) obj;
				return this.photoStartPosition == motionPhotoMetadata.photoStartPosition && this.photoSize == motionPhotoMetadata.photoSize && this.photoPresentationTimestampUs == motionPhotoMetadata.photoPresentationTimestampUs && this.videoStartPosition == motionPhotoMetadata.videoStartPosition && this.videoSize == motionPhotoMetadata.videoSize;
			}
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Folds the five field hashes in order as ((((h1 + 527) * 31 + h2) * 31 + h3) * 31 + h4) *
		// 31 + h5, with int overflow wrapping. Equal fields give equal hashes, which keeps
		// hashCode consistent with equals.
		int result = (TextFactory.hashLong(this.photoStartPosition) + 527) * 31;
		result = (TextFactory.hashLong(this.photoSize) + result) * 31;
		result = (TextFactory.hashLong(this.photoPresentationTimestampUs) + result) * 31;
		result = (TextFactory.hashLong(this.videoStartPosition) + result) * 31;
		return TextFactory.hashLong(this.videoSize) + result;
	}

	@Override
	public final String toString() {
		return "Motion photo metadata: photoStartPosition=" + this.photoStartPosition + ", photoSize=" + this.photoSize + ", photoPresentationTimestampUs=" + this.photoPresentationTimestampUs + ", videoStartPosition=" + this.videoStartPosition + ", videoSize=" + this.videoSize;
	}

	public final long photoStartPosition;
	public final long photoSize;
	public final long photoPresentationTimestampUs;
	public final long videoStartPosition;
	public final long videoSize;

}

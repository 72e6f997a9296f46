/*
 * Holds an immutable description of one audio track and normalizes its input in the constructor. A
 * null string becomes empty, every string is trimmed, and negative channel counts or sample rates
 * are clamped to zero. After trimming, the id must be non-empty. equals and hashCode compare all
 * seven normalized fields, so two tracks built from inputs that differ only in surrounding
 * whitespace are equal.
 */
package player;

import java.util.Objects;

public final class AudioTrackInfo {
   public final String id;
   public final String label;
   public final String language;
   public final String codecs;
   public final int channelCount;
   public final int sampleRate;
   public final boolean selected;

   public AudioTrackInfo(String audioTrackId, String label, String language, String codecs, int channelCount, int sampleRate, boolean selected) {
      String id;
      if(audioTrackId == null) {
         id = "";
      } else {
         id = audioTrackId.trim();
      }

      // An id of null or only spaces trims to an empty string and is rejected here, before any
      // field is assigned.
      if(id.isEmpty()) {
         throw new IllegalArgumentException("Audio track id must not be empty");
      } else {
         this.id = id;
         String trackLabel;
         if(label == null) {
            trackLabel = "";
         } else {
            trackLabel = label.trim();
         }

         this.label = trackLabel;
         String trackLanguage;
         if(language == null) {
            trackLanguage = "";
         } else {
            trackLanguage = language.trim();
         }

         this.language = trackLanguage;
         String codecString;
         if(codecs == null) {
            codecString = "";
         } else {
            codecString = codecs.trim();
         }

         this.codecs = codecString;
         // Clamping gives 0 for an unknown count of -1, and for any other negative value, so
         // readers only ever see zero or a positive number.
         this.channelCount = Math.max(0, channelCount);
         this.sampleRate = Math.max(0, sampleRate);
         this.selected = selected;
      }
   }

   /**
    * Because all four strings were made non-null in the constructor, the field comparisons below
    * never need null checks.
    */
   public final boolean equals(Object other) {
      if(this != other) {
         if(!(other instanceof AudioTrackInfo)) {
            return false;
         }

         AudioTrackInfo that = (AudioTrackInfo)other;
         if(this.channelCount != that.channelCount || this.sampleRate != that.sampleRate || this.selected != that.selected || !this.id.equals(that.id) || !this.label.equals(that.label) || !this.language.equals(that.language) || !this.codecs.equals(that.codecs)) {
            return false;
         }
      }

      return true;
   }

   public final int hashCode() {
      String trackId = this.id;
      String trackLabel = this.label;
      String trackLanguage = this.language;
      String trackCodecs = this.codecs;
      Integer channels = Integer.valueOf(this.channelCount);
      Integer rate = Integer.valueOf(this.sampleRate);
      Boolean isSelected = Boolean.valueOf(this.selected);
      // Hashes exactly the fields that equals compares, so equal tracks always hash alike.
      return Objects.hash(new Object[]{trackId, trackLabel, trackLanguage, trackCodecs, channels, rate, isSelected});
   }
}

/*
 * Load callback for a result card. When the card reports that it is focused, the navigator's
 * remembered index becomes the card's start index, with negative values raised to 0, so an index
 * of -1 is stored as 0.
 */
package app.keypad;

import app.image.LoadCallback;
import app.image.PosterCardView;

public final class PositionUpdater implements LoadCallback {
   public final FocusNavigator navigator;
   public final int startIndex;

   public PositionUpdater(FocusNavigator navigator, int startIndex) {
      this.navigator = navigator;
      this.startIndex = startIndex;
   }

   @Override
   public final void onResult(PosterCardView card, boolean focused) {
      if (focused) {
         int index = Math.max(0, this.startIndex);
         this.navigator.lastIndex = index;
      }

   }
}

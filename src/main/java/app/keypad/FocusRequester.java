/*
 * FocusBoundary callback that moves focus to the search field. isAtEdge reports whether that focus
 * request succeeded, and both modes do the same.
 */
package app.keypad;

import app.image.FocusBoundary;

public final class FocusRequester implements FocusBoundary {
   public final int mode;
   public final SearchEditText target;

   public FocusRequester(SearchEditText target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final boolean isAtEdge() {
      switch(this.mode) {
      case 0:
         return this.target.requestFocus();
      default:
         return this.target.requestFocus();
      }
   }
}

/*
 * ScrollView that sends key navigation through a FocusNavigator when one is set. dispatchKeyEvent
 * passes direction keys to the navigator. focusSearch chooses the next view from grid positions
 * instead of screen geometry. requestChildFocus keeps outer scroll views from jumping when a child
 * takes focus. With navigator left null, only the scroll-position keeping and the rectangle
 * handling differ from a plain ScrollView.
 */
package app.keypad;

import com.peldevia.tvbox.R;

import app.image.FocusMove;
import app.image.MoveCalculator;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.GridLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public final class FocusScrollView extends ScrollView {
   public FocusNavigator navigator;

   public FocusScrollView(Context context) {
      super(context);
   }

   @Override
   public final int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
      return super.computeScrollDeltaToGetChildRectOnScreen(rect);
   }

   @Override
   public final boolean dispatchKeyEvent(KeyEvent event) {
      if (event != null && event.getAction() == 0) {
         FocusNavigator navigator = this.navigator;
         // Key-down direction keys are consumed or rejected solely by the navigator and never
         // reach the ScrollView's own arrow-key scrolling.
         if (navigator != null && SearchTab.keyCodeToDirection(event.getKeyCode()) != 0) {
            return navigator.handleNavigation(event.getKeyCode());
         }
      }

      return super.dispatchKeyEvent(event);
   }

   @Override
   public final View focusSearch(View focused, int direction) {
      FocusNavigator navigator = this.navigator;
      if (navigator != null) {
         // FOCUS_LEFT, FOCUS_UP, FOCUS_RIGHT and FOCUS_DOWN map to the navigator's move codes
         byte move;
         switch(direction) {
         case 17:
            move = 1;
            break;
         case 33:
            move = 3;
            break;
         case 66:
            move = 2;
            break;
         case 130:
            move = 4;
            break;
         default:
            move = 0;
         }

         View target = null;
         // Grid-based targeting applies only while focus is already inside the navigator's area.
         // Otherwise the platform's search runs.
         if (move != 0 && navigator.isFocusInside()) {
            int index = -1;
            if (navigator.gridLayout != null) {
               GridLayout grid = navigator.gridLayout;
               View current = navigator.findCurrentFocus();
               int childIndex;
               if (current == null) {
                  childIndex = -1;
               } else {
                  childIndex = grid.indexOfChild(current);
               }

               // The focused view's child index in the grid is preferred. computeTargetIndex is
               // used only when focus is not on a direct grid child.
               if (childIndex >= 0) {
                  index = childIndex;
               }
            }

            if (index < 0) {
               index = navigator.computeTargetIndex();
            }

            if (navigator.gridLayout != null && navigator.gridLayout.getChildCount() > 0 && index >= 0) {
               int columns = Math.max(1, navigator.gridLayout.getColumnCount());
               int position = FocusNavigator.getTagPosition(navigator.findCurrentFocus());
               if (position < 0) {
                  // Without a page_position tag, the absolute position is the window start plus
                  // the child index.
                  position = navigator.firstIndex + Math.max(0, index);
               }

               if (move == 1) {
                  // A left move from the first column leaves the grid for the fallback group. For
                  // example, with 6 columns, position 18 has 18 % 6 == 0 and exits. Position 19
                  // stays on the clamped current child.
                  if (Math.max(0, position) % Math.max(1, columns) == 0 && navigator.fallbackGroup != null && navigator.fallbackGroup.getChildCount() > 0) {
                     navigator.unlockDescendantFocus();
                     target = navigator.fallbackGroup.getChildAt(0);
                  } else {
                     ViewGroup children = navigator.gridLayout;
                     target = children.getChildAt(Math.max(0, Math.min(index, children.getChildCount() - 1)));
                  }
               } else {
                  // The total count is the larger of the results reached so far (children plus
                  // firstIndex) and navigator.minCount. The calculator resolves moves against
                  // absolute positions.
                  MoveCalculator calculator = new MoveCalculator(Math.max(navigator.gridLayout.getChildCount() + navigator.firstIndex, navigator.minCount), position, Math.max(1, columns));
                  FocusMove result = calculator.resolveMove(move);
                  if (result.hasTarget()) {
                     int child = result.targetIndex - navigator.firstIndex;
                     // A target outside the loaded window falls back to the current child, clamped
                     // into range.
                     if (child >= 0 && child < navigator.gridLayout.getChildCount()) {
                        target = navigator.gridLayout.getChildAt(child);
                     } else {
                        ViewGroup children = navigator.gridLayout;
                        target = children.getChildAt(Math.max(0, Math.min(index, children.getChildCount() - 1)));
                     }
                  } else if (move == 4 && navigator.lastFocused != null && navigator.lastFocused.isFocusable()) {
                     if (navigator.lastFocused != null) {
                        // Tagging lastFocused with the position it was reached from gives
                        // DpadKeyListener an index to return to when the user moves back up.
                        navigator.lastFocused.setTag(R.id.page_position, Math.max(0, position));
                     }

                     target = navigator.lastFocused;
                  } else {
                     ViewGroup children = navigator.gridLayout;
                     target = children.getChildAt(Math.max(0, Math.min(index, children.getChildCount() - 1)));
                  }
               }
            } else if (navigator.lastFocused != null && navigator.lastFocused.isFocusable()) {
               target = navigator.lastFocused;
            }
         }

         if (target != null) {
            return target;
         }
      }

      // A null target lets the platform choose.
      return super.focusSearch(focused, direction);
   }

   // keeps the enclosing scroll views at their positions while a child takes focus
   @Override
   public final void requestChildFocus(View child, View focused) {
      // Scroll positions of every ScrollView ancestor are recorded before the focus change, which
      // may scroll them.
      ArrayList parents = new ArrayList();

      for(ViewParent parent = this.getParent(); parent instanceof View; parent = parent.getParent()) {
         if (parent instanceof ScrollView) {
            parents.add((ScrollView)parent);
         }
      }

      int[] scrollPositions;
      if (parents.isEmpty()) {
         scrollPositions = new int[0];
      } else {
         scrollPositions = new int[parents.size()];

         for(int i = 0; i < parents.size(); ++i) {
            scrollPositions[i] = ((ScrollView)parents.get(i)).getScrollY();
         }
      }

      super.requestChildFocus(child, focused);
      // Stops ancestors from intercepting touch events while a child holds focus.
      this.requestDisallowInterceptTouchEvent(true);
      int count = Math.min(parents.size(), scrollPositions.length);

      for(int i = 0; i < count; ++i) {
         ScrollView scrollView = (ScrollView)parents.get(i);
         // Only ancestors whose vertical offset changed are scrolled back, and each keeps its
         // current horizontal offset.
         if (scrollView != null && scrollView.getScrollY() != scrollPositions[i]) {
            int scrollX = scrollView.getScrollX();
            int scrollY = scrollPositions[i];
            scrollView.scrollTo(scrollX, scrollY);
         }
      }

   }

   @Override
   public final boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
      // This view still scrolls itself to the child. Returning true tells the caller the request
      // was handled.
      super.requestChildRectangleOnScreen(child, rectangle, immediate);
      return true;
   }
}

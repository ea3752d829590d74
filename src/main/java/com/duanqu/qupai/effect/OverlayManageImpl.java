/*
 * Keeps the list of overlay controllers and tracks one of them as the overlay being edited. A
 * three-second timer, posted on that overlay's view, marks its time editing completed once it goes
 * untouched. Adding, transforming, long-pressing or tapping an overlay restarts the timer, and
 * text or time editing pauses it. Every overlay's view sends its touches through its own
 * GestureDetector, but all of them share one listener. That listener drags the edited overlay and
 * uses taps to choose which overlay is edited, stopping the player before editing restarts.
 */
package com.duanqu.qupai.effect;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class OverlayManageImpl
  implements OverlaysManage
{
  
  /**
   * Overlay that drags and the timer act on; becomes null when that overlay is removed, until
   * another is added or tapped.
   */
  private OverlayUIController currentEdit;
  private List<OverlayUIController> controllers = new ArrayList<OverlayUIController>();
  /**
   * Reads currentEdit when it runs, not when posted, and acts only if that overlay is still not
   * completed, so a late run after completion does nothing.
   */
  private final Runnable completedEditImage = new Runnable() {
    @Override
    public void run() {
      if (currentEdit != null && !currentEdit.isEditCompleted()) currentEdit.editTimeCompleted();
    }
  };
  private Player player;
  /**
   * One instance serves every overlay's detector, so its drag fields describe whichever gesture
   * ran last on any overlay.
   */
  private final MyOnGestureListener gestureListener = new MyOnGestureListener();

  protected OverlayManageImpl(Player player) {
    this.player = player;
  }

  /**
   * Posted on the current overlay's view with a 3000 ms delay; with no current overlay nothing is
   * scheduled.
   */
  private void postEditCallBack() {
    if (currentEdit != null) currentEdit.getEditOverlayView().postDelayed(completedEditImage, 3000L);
  }

  private void removeEditCallBack() {
    if (currentEdit != null) currentEdit.getEditOverlayView().removeCallbacks(completedEditImage);
  }

  /**
   * Removing before posting keeps at most one pending run on the current view, so a transform at 1
   * s moves completion from 3 s to 4 s.
   */
  private void resetEditCompleted() {
    removeEditCallBack();
    postEditCallBack();
  }

  public OverlayUIController getCurrentEditOverlay() {
    return currentEdit;
  }
  
  protected List<OverlayUIController> getOverlays(){
    return controllers;
  }

  /**
   * The new overlay becomes the one edited. Its touch listener returns true so the view claims the
   * whole touch stream and the detector also receives the moves and ups that follow ACTION_DOWN.
   */
  public void onOverlayAdded(final OverlayUIController controller) {
    controllers.add(controller);
    currentEdit = controller;
    View content = controller.getEditOverlayView();
    final GestureDetector gesture = new GestureDetector(content.getContext(),gestureListener);
    content.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View view, MotionEvent event) {
        gesture.onTouchEvent(event);
        return true;
      }
    });
    resetEditCompleted();
  }

  public void onOverlayEditCompleted() {
  }

  public void onOverlayEditStart() {
  }

  /**
   * Clearing currentEdit here makes a timer run that is already posted find null and do nothing.
   */
  public void onOverlayRemoved(OverlayUIController controller) {
    controllers.remove(controller);
    if (controller == currentEdit) currentEdit = null;
  }

  /**
   * Cancels the timer without posting it again, so the overlay stays open until a later call
   * restarts the timer.
   */
  public void onOverlayTextEditing(OverlayUIController controller) {
    controller.setTextEditCompleted(false);
    removeEditCallBack();
  }

  /**
   * While time editing is in progress the timer is off; when it ends, a full three seconds starts
   * again.
   */
  public void onOverlayTimeEditing(boolean isEditing) {
    if (isEditing)
      removeEditCallBack();
    else
      resetEditCompleted();
  }

  public void onOverlayTransform(OverlayUIController controller) {
    resetEditCompleted();
  }

  private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        float mPosX;
        float mPosY;
        boolean shouldDrag = true;
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return super.onDoubleTap(event);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            Log.d("MOVE", "onDoubleTapEvent");
            return super.onDoubleTapEvent(event);
        }

        /**
         * Decides once per gesture whether moves drag: only when the current overlay is still
         * being edited and the touch falls inside its content. Zeroing the last position makes the
         * first scroll start from the down point.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            Log.d("MOVE", "onDown (" + event.getX() + " : " + event.getY() + ")");
            if (currentEdit != null) {
              shouldDrag = !currentEdit.isEditCompleted() && currentEdit.contentContains(event.getX(), event.getY());
            }else{
              shouldDrag = false;
            }
            mPosX = 0;
            mPosY = 0;
            return false;
        }

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX,
                float velocityY) {
            Log.d("MOVE", "onFling");
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            Log.d("MOVE", "onLongPress");
            resetEditCompleted();
        }

        /**
         * Moves the current overlay by the change since the last point. A zero in mPosX or mPosY
         * counts as no last point, so the origin comes from the down event. Example: down at
         * (100,200), moves to (110,205) then (115,205) give moveContent(10,5) then (5,0).
         */
        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent,
                float distanceX, float distanceY) {
          if(shouldDrag()){
            if ((mPosX == 0) || (mPosY == 0)) {
                mPosX = downEvent.getX();
                mPosY = downEvent.getY();
            }
            {
               float x, y;
               x = moveEvent.getX();
               y = moveEvent.getY();

               currentEdit.moveContent(x-mPosX, y-mPosY);
               mPosX = x;
               mPosY = y;
            }
          }
          Log.d("MOVE", "onScroll shouldDrag : " + shouldDrag + " x : " + mPosX+ " y : " + mPosY + " dx : " + distanceX+ " dy : " + distanceY);
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {
            Log.d("MOVE", "onShowPress");
        }

        /**
         * With no drag, the tap picks the first visible overlay in list order that contains it.
         * Any other overlay still being edited is completed first, and a completed overlay that
         * was hit reopens after the player stops. A tap on no overlay completes the one being
         * edited.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            Log.d("MOVE", "onSingleTapConfirmed");
            Log.d("MOVE", "onSingleTapUp");
            if(!shouldDrag){
              boolean hit = true;
              for(OverlayUIController controller : controllers){
                if(!controller.isVisible()){
                  continue;
                }
                if(controller.contentContains(event.getX(), event.getY())){
                  hit = false;
                  if(currentEdit != null && currentEdit != controller && !currentEdit.isEditCompleted()){
                    currentEdit.editTimeCompleted();
                  }
                  currentEdit = controller;
                  if(currentEdit.isEditCompleted()){
                    player.stop();
                    controller.editTimeStart();
                  }
                  break;
                }
              }
                if(hit && currentEdit != null && !currentEdit.isEditCompleted()){
                  currentEdit.editTimeCompleted();
                }
            }else{
              if(!currentEdit.isEditCompleted()){    // a tap on another visible overlay switches editing to it
                for(OverlayUIController controller : controllers){
                  if(controller.isVisible() && controller.contentContains(event.getX(), event.getY())){
                    // Skipping the current overlay lets a tap on it fall through to another
                    // overlay under the same point.
                    if(controller == currentEdit){
                      continue;
                    }
                    currentEdit.editTimeCompleted();
                    currentEdit = controller;
                    if(currentEdit.isEditCompleted()){
                      player.stop();
                      controller.editTimeStart();
                    }
                    break;
                  }
                }
              }else{
                player.stop();
                currentEdit.editTimeStart();
              }
            }
            // Every confirmed tap restarts the three-second timer for whichever overlay is current
            // after the selection above.
            resetEditCompleted();
            return super.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return super.onSingleTapUp(event);
        }
        boolean shouldDrag() {
          return shouldDrag;
        }
    }

  

}

/*
 * Implements a page-flipping frame that lets the user drag between two full-screen panels, rl1 and
 * rl2, held inside a scrollable relContainer. In onTouchEvent, a touch is classified as horizontal
 * or vertical once it moves past a threshold. FlipView then scrolls the container with the finger,
 * and on release setOnFlingView either commits a flip or snaps back through makeAnimationOnFling.
 * The panels alternate roles: isFirstActive says which one is on screen, addViewLayout fills the
 * other, and the set*View methods position that other panel one screen away from
 * scrollPositionX/scrollPositionY. A committed flip advances the rest offset by one screen and
 * toggles isFirstActive through setActiveView, while flip permission and side preparation are
 * asked of the child object through allowToFlip and setSideView.
 */
package jReader.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import jReader.bll.BaseStaticClass;
import jReader.controls.AnimationController.animateAction;

/**
 * relContainer is the only child this frame adds itself; the frame keeps a one-screen window while
 * relContainer's scroll offset decides which panel shows in it.
 */
public class JReaderCustomFliper extends FrameLayout
{
        public Handler getViewSatate ;
    
        protected Context mActivity;
        
        protected int widthPanel;
        protected int heightPanel;
        protected int xPanel;
        protected int yPanel;
        
        /**
         * Read by setRightSideView and setBottomView to decide whether there is room before the
         * current offset for the incoming panel; this class reads them but does not assign them.
         */
        protected int positionStartScrollX;
        protected int positionStartScrollY;
        
        /**
         * Minimum drag, measured on release, that commits a flip: a tenth of the width or a
         * twelfth of the height. On a 1080x1920 display that is 108 px horizontally and 160 px
         * vertically; shorter drags snap back.
         */
        protected int flipMinWidth;
        protected int flipMinHeight;
        /**
         * Distance from the touch-down point that a move must exceed before it is classified as a
         * drag, and also the window near the rest offset in which FlipView re-stages a side panel
         * after a direction change. On 1080x1920 these are 1920/25 = 76 px vertically and 1080/25
         * = 43 px horizontally.
         */
        protected int limitMoveVertical;
        protected int limitMoveHorisontal;
        /**
         * Rest scroll offset of relContainer for the page on screen. Each committed flip moves it
         * by one layoutWidth or layoutHeight, the set*View methods place the off-screen panel
         * relative to it, and FlipView and setOnFlingView measure a drag as the container's
         * distance from it.
         */
        protected int scrollPositionX; 
        protected int layoutStartPositionX;
        protected int scrollPositionY; 
        protected int layoutStartPositionY;
        
        protected int positionLandscap=0;
        protected int currentposition=0;
        
        protected boolean mainSelected=false;
        
        protected int layoutWidth=0;
        protected int layoutHeight=0;
        
        protected boolean mIsBeingDragged;
        protected float mLastMotionX;
        
        /**
         * Holds rl1 and rl2; scrolling it, rather than moving the panels, is what brings a page
         * into view.
         */
        protected JReaderTemplateContainer relContainer;
        /**
         * The two page panels swap roles on every committed flip: one sits on screen at the rest
         * offset, the other is staged one screen away.
         */
        protected RelativeLayout rl1;
        protected RelativeLayout rl2;
        
        /**
         * True while rl1 is the visible panel, so rl2 is the one filled by addViewLayout and
         * positioned by the set*View methods; setActiveView inverts it.
         */
        protected boolean isFirstActive=true;
        
        /**
         * Values for gestureRecipient: NONE until a move passes the limits, then the axis the
         * gesture stays locked to until release.
         */
        protected static final int NONE = -1;
        protected static final int DOVERTICAL = 0;
        protected static final int DOHORISONTAL = 1;
        protected int gestureRecipient = NONE;
        /**
         * Current drag direction; it is updated on every locked move and recomputed from the net
         * movement on release before setOnFlingView reads it.
         */
        protected animateAction gestureRecipientSide;
        /**
         * Receives allowToFlip and setSideView calls during a gesture; it has to be set before
         * touch events arrive, since both are called on it without a null check.
         */
        protected JReaderCustomFliper child;
        
        /**
         * Raw screen coordinates: firstx/firsty mark where the gesture started and lastx/lasty the
         * previous event, used for per-move deltas; lastRawx/lastRawy are written alongside
         * lastx/lasty.
         */
        protected float lastx =0;
        protected float lasty =0;
        protected float firstx =0;
        protected float firsty =0;
        protected float lastRawx =0;
        protected float lastRawy =0;
        
        /**
         * donewithclick true means the next event starts a new gesture and resets tracking.
         * firstclick stays true until the first horizontal FlipView of a gesture. The
         * changScrollSide flags record a direction reversal that FlipView has not yet answered
         * with setSideView.
         */
        protected boolean donewithclick = true;
        protected boolean firstclick = true;
        protected boolean changScrollSideX = false;
        protected boolean changScrollSideY = false;
        protected boolean flipParent = false;
        private boolean wasClicked = false;
        
        /**
         * Gate committing a flip in setOnFlingView: rightViewExist for leftward drags,
         * leftViewExist for rightward, bottomViewExist for upward and topViewExist for downward.
         * This class only reads them.
         */
        protected boolean rightViewExist=false;
        protected boolean leftViewExist=false;
        protected boolean topViewExist=false;
        protected boolean bottomViewExist=false;
        /**
         * Commit animations use longDuration with deceleration and snap-backs use shortDuration
         * with acceleration. makeAnimationOnFling picks the interpolator by comparing the duration
         * to longDuration, so any other value gets acceleration.
         */
        long longDuration = 350;
        long shortDuration = 100;
        
        /**
         * Sizes everything from the display dimensions in BaseStaticClass, which are read once
         * here. Only rl1 is attached at first, and it shows at offset 0,0.
         */
        public JReaderCustomFliper(Context context)
        {
                super(context);
                mActivity=context;
                
                layoutWidth=BaseStaticClass.displayWidth+0;
                heightPanel=layoutWidth;
                
                layoutWidth=BaseStaticClass.displayWidth;
                layoutHeight=BaseStaticClass.displayHeght;
                
                heightPanel=layoutHeight;
                flipMinWidth=layoutWidth/10;
                flipMinHeight=layoutHeight/12;
                
                
                //мінімальна відстань для спрацьовування перегортання
                limitMoveVertical=BaseStaticClass.displayHeght/25;
                limitMoveHorisontal=BaseStaticClass.displayWidth/25;
                
                scrollPositionX=0;
                layoutStartPositionX=0;
                scrollPositionY=0;
                layoutStartPositionY=0;
                
                setBackgroundColor(Color.WHITE);
                
                //container
                
                relContainer=new JReaderTemplateContainer(context);
                //panel1 init
                rl1 = new RelativeLayout(context);
                rl1.setId(333);
                // rl1 starts as the visible panel, one screen in size, with its top-left corner at
                // the initial rest offset.
                RelativeLayout.LayoutParams rlP1 = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                rlP1.setMargins(scrollPositionX, scrollPositionY, 0, 0);
                relContainer.addView(rl1, rlP1);
                
               //rl1 added to container
                
                
                
                //panel2 init
                
                rl2 = new RelativeLayout(context);
                // rl2 is created but not attached here; a set*View method adds it to relContainer
                // when a drag needs the neighbouring page.
                addView(relContainer, new FrameLayout.LayoutParams(layoutWidth, layoutHeight));
                // Aligns the container's scroll with the rest offset, which is zero on both axes
                // here, so rl1 fills the frame.
                relContainer.scrollTo(scrollPositionX, scrollPositionY);
                relContainer.setMinimumWidth(layoutWidth);
                relContainer.setMinimumHeight(layoutHeight);
                mainSelected=false;
                
        }
        
        
      

    /**
     * Swallows an IllegalArgumentException thrown while detaching, so removing the frame from its
     * window does not fail on that error.
     */
    @Override
   protected void onDetachedFromWindow() 
   {
   	try 
   	{
   		super.onDetachedFromWindow();
		} 
   	catch (IllegalArgumentException e) 
		{
			// ignored
		}
	}
        
        
      
         /**
          * Checked on child at touch-down and in FlipView; returning false stops FlipView from
          * scrolling the container and keeps the down event from super. This implementation always
          * allows flipping.
          */
         public boolean allowToFlip()
         {
          
             
             return true;
         }
        
                 
       
        
      /**
       * Puts v, centred, into whichever panel is currently off screen, replacing that panel's
       * previous content; a null v leaves both panels unchanged.
       */
      protected void addViewLayout(View v)
      {
          RelativeLayout.LayoutParams rL  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          rL.addRule(RelativeLayout.CENTER_IN_PARENT);
          
          if(v!=null)
          {
              // A view can have only one parent, so v is detached from any previous parent before
              // being added.
              cleanParent(v);
              if(isFirstActive)
              {
                  rl2.removeAllViews();
                  rl2.addView(v, rL);
              }
              else
              {
                  rl1.removeAllViews();
                  rl1.addView(v, rL);
              }
          }
          
      }
        /**
         * Detaches v from its parent if it has one, and assumes that parent is a ViewGroup.
         */
        protected void cleanParent(View v)
        {
            if(v!=null && v.getParent()!=null)
            {
                ViewGroup vg=(ViewGroup)v.getParent();
                vg.removeView(v);
            }
        }
        
        
         private void setParentTouchEvent(MotionEvent ev)
        {
            
        }
        
	/**
	 * Drives the whole gesture: touch-down resets tracking, moves lock the gesture to one axis and
	 * scroll the container, and release chooses between a flip and a snap-back. It returns true
	 * for down and up, so the frame keeps receiving the rest of the gesture; for moves it returns
	 * super's result where one is taken.
	 */
	@Override
        public boolean onTouchEvent(MotionEvent ev)
        { 
               
            // After a release, the next event, whatever its action, reinitialises the start and
            // last positions, so no state carries over from the previous gesture.
            if(donewithclick)
            {
                       firstx = ev.getRawX();
                       firsty = ev.getRawY();
                       lastx=firstx;
                       lasty=firsty;
                       lastRawx = ev.getRawX();
                       lastRawy = ev.getRawY();
                       donewithclick = false;
                       firstclick = true;
                       gestureRecipient = NONE;
            }
            
            final int action = ev.getAction();
            boolean retthis = true;
           
            if (action == MotionEvent.ACTION_DOWN) 
            {
            	firstclick = true;
        	firstx = ev.getRawX();
                firsty = ev.getRawY();
                lastx = firstx;
                lasty = firsty;
                gestureRecipient = NONE;
                changScrollSideX = false;
                changScrollSideY = false;
                 // Marks the gesture as a possible tap; the release checks the total travel before
                 // treating it as one.
                 wasClicked = true;
                setParentTouchEvent(ev);
                // super sees the down only when child allows flipping, but the method reports the
                // event as handled either way.
                if(child.allowToFlip())
                {
                    super.onTouchEvent(ev);
                    retthis = true;
                }
                retthis = true;
            }
            else
            {
            if (action == MotionEvent.ACTION_MOVE) 
            {
               
                if(gestureRecipient == NONE)
                {
                    // lastx equals firstx on the first move after touch-down, because the down
                    // leaves them equal and the end-of-event update runs only after this move.
                    // That move goes to super without classification. A later move that lands
                    // exactly on the start x is treated the same way.
                    if(lastx == firstx)
                    {
                        retthis = super.onTouchEvent(ev);
                    }
                    else 
                    {
                        // Distances are taken from the touch-down point, not from the previous
                        // event. Horizontal is tested first, so a move past both limits locks
                        // horizontally: with limits of 43 and 76, a move of 50 px across and 100
                        // px down becomes DOHORISONTAL.
                        float xdiff = (firstx - ev.getRawX());
                        float ydiff = (firsty - ev.getRawY());
                        if(xdiff < 0){xdiff *= -1;}
                        if(ydiff < 0){ydiff *= -1;}
                        if(xdiff > limitMoveHorisontal)
                        {
				gestureRecipient = DOHORISONTAL;
                                mIsBeingDragged = true;
                                // The side comes from the sign of the total movement: left when
                                // the finger is now left of where it started.
                                if(ev.getRawX() - firstx < 0)
                                {
                                 gestureRecipientSide = animateAction.HORISONTAL_LEFT;
                                }
                                else
                                {
                                 gestureRecipientSide = animateAction.HORISONTAL_RIGHT;
                                }
                                // child is asked to prepare the neighbouring side before any
                                // scrolling starts.
                                child.setSideView();
                        }
                        else if(ydiff > limitMoveVertical)                   
                        {
				gestureRecipient = DOVERTICAL;
                                if(ev.getRawY() - firsty < 0)
                                {
                                gestureRecipientSide = animateAction.VERTICAL_TOP;
                                }
                                else
                                {
                                gestureRecipientSide = animateAction.VERTICAL_BOTTOM;
                                }
                                child.setSideView();
                                mIsBeingDragged = true;
                        }
                        else
                        {
                            // Below both limits the gesture stays unclassified and the move is
                            // passed to super.
                            super.onTouchEvent(ev);
                            gestureRecipient = NONE;
                        }
                    }
                }

                    // This also runs on the move that just locked the axis, so the container
                    // starts following the finger at once.
                    if(gestureRecipient == DOHORISONTAL)
                    {
                        // Deltas here are per event, measured against the previous event's
                        // position; FlipView scrolls the container by the negated delta.
                        float ydiff = (ev.getRawY() - lasty);
                        float xdiff = (ev.getRawX() - lastx);
			// A zero delta counts as leftward. A direction that differs from the stored side sets
			// changScrollSideX, so FlipView can re-stage the neighbour.
			if(xdiff <= 0)
                        {
        		 if(gestureRecipientSide != animateAction.HORISONTAL_LEFT)
        		 {
        		     gestureRecipientSide = animateAction.HORISONTAL_LEFT;
                	 changScrollSideX = true;
        		 }
                	}
                	else
                	{
        		     if(gestureRecipientSide != animateAction.HORISONTAL_RIGHT)
	        		 {
	        		  gestureRecipientSide = animateAction.HORISONTAL_RIGHT;
                    	 changScrollSideX = true;
	        		 }
                	}
                    if(!firstclick)
                    {
        		// Shifts the event by lastx − lastRawx on x, and the matching amount on y, before
        		// super sees it. Both pairs are written together at the end of every non-down
        		// event, so the shift is zero whenever they were last set by that update.
        		float offsetx = (ev.getRawX() - lastx - (ev.getRawX() - lastRawx)) * -1.0f;
        		float offsety = (ev.getRawY() - lasty - (ev.getRawY() - lastRawy)) * -1.0f;
        		ev.offsetLocation(offsetx, offsety);
                    }
                    FlipView(ev, (int)xdiff, (int)ydiff);
                    firstclick = false; 
                    retthis = super.onTouchEvent(ev);
                }
               else if(gestureRecipient == DOVERTICAL)
                    {
                        // Here a zero delta counts as downward, unlike the horizontal branch.
                        // super gets the event before FlipView scrolls, which is the reverse of
                        // the horizontal order, and no location shift is applied.
                        float ydiff = (ev.getRawY() - lasty);
                        float xdiff = (ev.getRawX() - lastx);
			if(ydiff < 0)
                	{
        		     if(gestureRecipientSide != animateAction.VERTICAL_TOP)
        		 {
        		    gestureRecipientSide = animateAction.VERTICAL_TOP;
                	 changScrollSideY = true;
        		 }
                	}
                	else
                	{
                                if(gestureRecipientSide != animateAction.VERTICAL_BOTTOM)
	        		 {
                                    gestureRecipientSide = animateAction.VERTICAL_BOTTOM;
                                    changScrollSideY = true;
	        		 }
            		}
                    retthis = super.onTouchEvent(ev);
                    FlipView(ev, (int)xdiff, (int)ydiff);
                }
            }
            // Release ends the gesture, and donewithclick makes the next event reinitialise
            // tracking.
            if (action == MotionEvent.ACTION_UP ) 
            {
                 retthis = true;
                 donewithclick = true;
                 flipParent = false;
                 
                 // Total travel from touch-down, used only to tell a tap from a drag.
                 float xdiff = Math.abs(firstx - ev.getRawX());
                 float ydiff = Math.abs(firsty - ev.getRawY());
                 if(wasClicked  )
                 {
                     Log.i("111111111111111111111111@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ wasClicked "+wasClicked, "xdiff :"+xdiff +" ydiff  "+ydiff);
                      // A release within 5 px on both axes counts as a tap. It is not forwarded
                      // in portrait.
                      if(xdiff < 5f && ydiff < 5f && BaseStaticClass.displayOrientation==Configuration.ORIENTATION_PORTRAIT)
                      {
                         // a short tap in this orientation is not passed on
                      }
                      else
                      {
                           setParentTouchEvent(ev);
                      }
                     wasClicked = false;
                 }
                 else
                 {
                      setParentTouchEvent(ev);
                 }
                 // The final side comes from the net movement between touch-down and the previous
                 // event, not from the last delta, so a drag that reverses still flips toward the
                 // side of the start point where it finished. Example: a start at x 500 and a last
                 // move at 350 give 350 − 500 < 0, so the side is HORISONTAL_LEFT.
                 if(gestureRecipient == DOVERTICAL)
                 {
                     if(lasty - firsty < 0)
                     {
                         gestureRecipientSide = animateAction.VERTICAL_TOP;
                     }
                     else
                     {
                        gestureRecipientSide = animateAction.VERTICAL_BOTTOM;
                     }
                     setOnFlingView();
                 }
                 else if(gestureRecipient == DOHORISONTAL)
                 {
                     if(lastx - firstx < 0)
                     {
                         gestureRecipientSide = animateAction.HORISONTAL_LEFT;
                     }
                     else
                     {
                       gestureRecipientSide = animateAction.HORISONTAL_RIGHT;
                     }
                     setOnFlingView();
                 }
	     }
            // Recorded for every event except touch-down, which sets its own values; the next move
            // computes its delta against these.
            lastx = ev.getRawX();
            lasty = ev.getRawY();
            lastRawx = ev.getRawX();
            lastRawy = ev.getRawY();
            }
            return retthis;
        }

    /**
     * Empty here; the gesture code calls it on child when a drag axis is chosen and when FlipView
     * sees a direction change near the rest offset.
     */
    public void setSideView()
    {
    }
    public void getSideViews(Object pageO)
    {
    }
       
      /**
       * Stages the off-screen panel one screen above the rest offset, with top margin
       * scrollPositionY − layoutHeight, and grows relContainer to the rest offset plus two screens
       * on each axis. Nothing happens unless positionStartScrollY is positive. Example:
       * scrollPositionY 1920 with height 1920 puts the panel at top 0.
       */
      protected void setBottomView()
        {
            //if bottom view exist
            if(isFirstActive)
            {
               
                
                if(positionStartScrollY>0)
                {
                    
                    RelativeLayout.LayoutParams rlP2 = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                    rlP2.setMargins(scrollPositionX, scrollPositionY-layoutHeight, 0, 0);
                    relContainer.setLayoutParams(new FrameLayout.LayoutParams(scrollPositionX+(2*layoutWidth),scrollPositionY+(2*layoutHeight)));
                   
                    rl2.setLayoutParams(rlP2);
                    // The panel may still be attached from an earlier staging, and adding a view
                    // that already has a parent throws, so it is removed first.
                    if(rl2.getParent()!=null)
                    {
                        ViewGroup vg=(ViewGroup)rl2.getParent();
                        vg.removeView(rl2);
                    }
                    relContainer.addView(rl2);
                    // Moves the staged panel to the end of relContainer's drawing order, so it
                    // draws over the visible panel where they overlap.
                    rl2.bringToFront();
                }
               
            }
            else
            {
                if(positionStartScrollY>0)
                {
                    if(rl1.getParent()!=null)
                    {
                        ViewGroup vg=(ViewGroup)rl1.getParent();
                        vg.removeView(rl1);
                    }
                    
                    RelativeLayout.LayoutParams rlP1 = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                    rlP1.setMargins(scrollPositionX, scrollPositionY-layoutHeight, 0, 0);
                    relContainer.setLayoutParams(new FrameLayout.LayoutParams(scrollPositionX+(2*layoutWidth),scrollPositionY+(2*layoutHeight)));
                    rl1.setLayoutParams(rlP1);
                    
                    
                    relContainer.addView(rl1);
                    
                    rl1.bringToFront();
                }
            }
            
        }
        /**
         * Stages the off-screen panel one screen below the rest offset, with top margin
         * scrollPositionY + layoutHeight. No check is made on the current offset, and relContainer
         * grows the same way as in the other staging methods.
         */
        protected void setTopView()
        {
            
            if(isFirstActive)
            {
                //if top view exist
                if(rl2.getParent()!=null)
                {
                    ViewGroup vg=(ViewGroup)rl2.getParent();
                    vg.removeView(rl2);
                }
                RelativeLayout.LayoutParams rlP2 = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                rlP2.setMargins(scrollPositionX,scrollPositionY+layoutHeight, 0, 0);
                relContainer.setLayoutParams(new FrameLayout.LayoutParams(scrollPositionX+(2*layoutWidth),scrollPositionY+(2*layoutHeight)));
                rl2.setLayoutParams(rlP2);
                relContainer.addView(rl2);
                rl2.bringToFront();
            }
            else
            {
                RelativeLayout.LayoutParams rlP1 = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                rlP1.setMargins(scrollPositionX, scrollPositionY+layoutHeight, 0, 0);
                rl1.setLayoutParams(rlP1);
                relContainer.setLayoutParams(new FrameLayout.LayoutParams(scrollPositionX+(2*layoutWidth),scrollPositionY+(2*layoutHeight)));
                if(rl1.getParent()!=null)
                {
                    ViewGroup vg=(ViewGroup)rl1.getParent();
                    vg.removeView(rl1);
                }
                relContainer.addView(rl1);
                rl1.bringToFront();
            }
        }
        /**
         * Stages the off-screen panel one screen left of the rest offset. When
         * positionStartScrollX is not positive there is no room on the left, so everything first
         * shifts one screen right: the rest offset grows by layoutWidth, the visible panel moves
         * there, and the container scrolls to match. Example: with width 1080 and offset 0, the
         * visible panel moves to x 1080, the container scrolls to 1080, and the staged panel goes
         * to x 0.
         */
        protected void setRightSideView()
        {
               if(isFirstActive)
                {
                    //if left view exist
                    if(positionStartScrollX>0)
                    {
                          if(rl2.getParent()!=null)
                        {
                            ViewGroup vg=(ViewGroup)rl2.getParent();
                            vg.removeView(rl2);
                        }
                        RelativeLayout.LayoutParams rlP2 = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                        rlP2.setMargins(scrollPositionX-layoutWidth, scrollPositionY, 0, 0);
                        relContainer.setLayoutParams(new FrameLayout.LayoutParams(scrollPositionX+(2*layoutWidth),scrollPositionY+(2*layoutHeight)));
                        rl2.setLayoutParams(rlP2);
                        relContainer.addView(rl2);
                        
                        
                        rl2.bringToFront();
                    }
                    else
                    {
                        scrollPositionX=scrollPositionX+layoutWidth;
                       RelativeLayout.LayoutParams rlP1 = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                        rlP1.setMargins(scrollPositionX, scrollPositionY, 0, 0);
                       rl1.setLayoutParams(rlP1);
                        
                        // Scrolling by the same amount the visible panel moved keeps that panel in
                        // the same place on screen.
                        relContainer.scrollTo(scrollPositionX, scrollPositionY);
                        if(rl2.getParent()!=null)
                        {
                            ViewGroup vg=(ViewGroup)rl2.getParent();
                            vg.removeView(rl2);
                        }
                        RelativeLayout.LayoutParams rlP2 = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                        rlP2.setMargins(scrollPositionX-layoutWidth, scrollPositionY, 0, 0);
                        relContainer.setLayoutParams(new FrameLayout.LayoutParams(scrollPositionX+(2*layoutWidth),scrollPositionY+(2*layoutHeight)));
                        rl2.setLayoutParams(rlP2);
                        relContainer.addView(rl2);
                        rl2.bringToFront();
                    }
                   
                }
                else
                {
                    if(positionStartScrollX>0)
                    {
                          if(rl1.getParent()!=null)
                        {
                            ViewGroup vg=(ViewGroup)rl1.getParent();
                            vg.removeView(rl1);
                        }
                        RelativeLayout.LayoutParams rlP1 = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                        rlP1.setMargins(scrollPositionX-layoutWidth, scrollPositionY, 0, 0);
                        relContainer.setLayoutParams(new FrameLayout.LayoutParams(scrollPositionX+(2*layoutWidth),scrollPositionY+(2*layoutHeight)));
                        rl1.setLayoutParams(rlP1);
                        relContainer.addView(rl1);
                        rl1.bringToFront();
                    }
                    else
                    {
                        scrollPositionX=scrollPositionX+layoutWidth;
                        
                      RelativeLayout.LayoutParams rlP2 = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                        rlP2.setMargins(scrollPositionX, scrollPositionY, 0, 0);
                        rl2.setLayoutParams(rlP2);
                        relContainer.scrollTo(scrollPositionX, scrollPositionY);
                        
                        if(rl1.getParent()!=null)
                        {
                            ViewGroup vg=(ViewGroup)rl1.getParent();
                            vg.removeView(rl1);
                        }
                      RelativeLayout.LayoutParams rlP1 = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                        rlP1.setMargins(scrollPositionX-layoutWidth, scrollPositionY, 0, 0);
                       relContainer.setLayoutParams(new FrameLayout.LayoutParams(scrollPositionX+(2*layoutWidth),scrollPositionY+(2*layoutHeight)));
                        rl1.setLayoutParams(rlP1);
                        relContainer.addView(rl1);
                        
                        
                        rl1.bringToFront();
                    }
                }
        }
        /**
         * Stages the off-screen panel one screen right of the rest offset, with left margin
         * scrollPositionX + layoutWidth. The container's new width, the rest offset plus two
         * screens, reaches exactly to that panel's right edge.
         */
        protected void setLeftSideView()
        {
                if(isFirstActive)
                {
                    //if rightview exist
                       if(rl2.getParent()!=null)
                        {
                            ViewGroup vg=(ViewGroup)rl2.getParent();
                            vg.removeView(rl2);
                        }
                    RelativeLayout.LayoutParams rlP2 = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                    rlP2.setMargins(scrollPositionX+layoutWidth, scrollPositionY, 0, 0);
                    relContainer.setLayoutParams(new FrameLayout.LayoutParams(scrollPositionX+(2*layoutWidth),scrollPositionY+(2*layoutHeight)));
                    rl2.setLayoutParams(rlP2);
                    relContainer.addView(rl2);
                    
                    
                    rl2.bringToFront();
                }
                else
                {
                    
                    if(rl1.getParent()!=null)
                    {
                        ViewGroup vg=(ViewGroup)rl1.getParent();
                        vg.removeView(rl1);
                    }
                    RelativeLayout.LayoutParams rlP1 = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                    rlP1.setMargins(scrollPositionX+layoutWidth, scrollPositionY, 0, 0);
                    relContainer.setLayoutParams(new FrameLayout.LayoutParams(scrollPositionX+(2*layoutWidth),scrollPositionY+(2*layoutHeight)));
                    rl1.setLayoutParams(rlP1);
                    relContainer.addView(rl1);
                   
                    
                    rl1.bringToFront();
                }
        }
        /**
         * Finishes a drag on release. x and y are how far the container was dragged from the rest
         * offset. For the locked side, a drag of at least flipMinWidth or flipMinHeight toward an
         * existing page commits the flip; otherwise the content snaps back. Both outcomes set
         * relContainer's target offset and callHandler, which is true only on a commit, before the
         * animation starts.
         */
        protected void setOnFlingView()
        {
	    // With rest 1080 and a 300 px leftward drag, the container's scrollX is 1380, which gives
	    // x = −300; a rightward drag gives a positive x.
	    int x =  Math.abs(scrollPositionX) - Math.abs(relContainer.getScrollX());
	    int y =  Math.abs(scrollPositionY) - Math.abs(relContainer.getScrollY());
            if(gestureRecipient != NONE)
            {
	        switch(gestureRecipientSide)
                {
	                case  HORISONTAL_LEFT :
                        {
                            if(Math.abs(x) >= flipMinWidth && rightViewExist )
                            {
                               relContainer.callHandler=true;
                               relContainer.scrollToPositionX=scrollPositionX+layoutWidth;
                               relContainer.scrollToPositionY=scrollPositionY;
                               // Animates the remaining distance: with width 1080 and x = −300,
                               // xScroll is −780, so the content slides 780 px left over
                               // longDuration without scrolling first. The rest offset is advanced
                               // only after the call, so makeAnimationOnFling still tests the
                               // pre-flip value.
                               int xScroll = -(layoutWidth + x);
                               makeAnimationOnFling(0, xScroll, 0, 0, scrollPositionX+layoutWidth, scrollPositionY, true, true, longDuration);
                               scrollPositionX += layoutWidth;
                               setActiveView();
                            }
                            else
                            {
                                // Both orientation branches clear callHandler, so a snap-back
                                // never sets it.
                                if(BaseStaticClass.displayOrientation == Configuration.ORIENTATION_PORTRAIT)
                                {
                                    relContainer.callHandler=false;                                
                                }
                                else
                                {
                                   relContainer.callHandler=false;                         
                                }
                                relContainer.scrollToPositionX=scrollPositionX;                                
                                relContainer.scrollToPositionY=scrollPositionY;                                
                                // Scrolls straight back to the rest offset, then translates from
                                // −|x| to 0, so the content starts where the finger left it and
                                // slides home over shortDuration.
                                makeAnimationOnFling(-Math.abs(x), 0, 0, 0, scrollPositionX, scrollPositionY, true, false, shortDuration);
                            }
                           
                        }
                        break;
                        
                        case HORISONTAL_RIGHT :
                        {
                            if(Math.abs(x) >= flipMinWidth && leftViewExist)
                            {
                                relContainer.callHandler=true;
                                relContainer.scrollToPositionX=scrollPositionX-layoutWidth;
                                relContainer.scrollToPositionY=scrollPositionY;
                                // With width 1080 and a 300 px rightward drag (x = 300), xScroll
                                // is −780: the container first jumps to the left page's offset,
                                // then the content translates from −780 to 0, continuing from
                                // where the drag left it.
                                int xScroll = -(layoutWidth - x);
                                makeAnimationOnFling(xScroll, 0, 0, 0, relContainer.scrollToPositionX , scrollPositionY, true, false, longDuration);        
                                scrollPositionX -= layoutWidth;
                                setActiveView();
                            }
                            else
                            {
                                if(BaseStaticClass.displayOrientation == Configuration.ORIENTATION_PORTRAIT)
                                {
                                   relContainer.callHandler=false;
                                }
                                else
                                {
                                     relContainer.callHandler=false;  
                                }
                                relContainer.scrollToPositionX=scrollPositionX;                                
                                relContainer.scrollToPositionY=scrollPositionY;                                
                                // Unlike the leftward snap-back, this does not scroll first; it
                                // translates from 0 to −|x| and leaves the final offset in
                                // relContainer.scrollToPositionX and scrollToPositionY.
                                makeAnimationOnFling(0, -Math.abs(x), 0, 0, scrollPositionX, scrollPositionY, true, true, shortDuration);
                            }
                        }
                        break;
                        
                        case VERTICAL_TOP :
                        {
                            // Mirrors the leftward case on the y axis: an upward drag commits
                            // toward the next page when bottomViewExist is set. In landscape
                            // FlipView does not scroll vertically, so a vertical drag adds nothing
                            // to y.
                            if(Math.abs(y) >= flipMinHeight && bottomViewExist )
                            {
                                relContainer.callHandler=true;
                                relContainer.scrollToPositionX=scrollPositionX;
                                relContainer.scrollToPositionY=scrollPositionY+layoutHeight;
                                int yScroll = -(layoutHeight + y);
                                makeAnimationOnFling(0, 0, 0, yScroll, scrollPositionX, scrollPositionY+layoutHeight, false, true, longDuration);        
                                scrollPositionY += layoutHeight;
                                setActiveView();
                            }
                            else 
                            { 
                                relContainer.callHandler=false;
                                relContainer.scrollToPositionX=scrollPositionX; 
                                relContainer.scrollToPositionY=scrollPositionY; 
                                makeAnimationOnFling(0, 0, -Math.abs(y), 0, scrollPositionX, scrollPositionY, false, false, shortDuration);
                            }
                        }
                        break;
		
                        case VERTICAL_BOTTOM :
                        {
                            // Mirrors the rightward case on the y axis: a downward drag commits
                            // toward the previous page when topViewExist is set, scrolling to its
                            // offset before translating.
                            if(Math.abs(y) >= flipMinHeight && topViewExist )
                            {
                                relContainer.callHandler=true;
                                relContainer.scrollToPositionX=scrollPositionX;
                                relContainer.scrollToPositionY=scrollPositionY-layoutHeight;
                                int yScroll = -(layoutHeight - y);
                                makeAnimationOnFling(0, 0, yScroll, 0, scrollPositionX, relContainer.scrollToPositionY, false, false, longDuration);                                
                                scrollPositionY -= layoutHeight;
                                setActiveView();
                            }
                            else
                            {
                                relContainer.callHandler=false;
                                relContainer.scrollToPositionX=scrollPositionX; 
                                relContainer.scrollToPositionY=scrollPositionY; 
                                makeAnimationOnFling(0, 0, 0, -Math.abs(y), scrollPositionX, scrollPositionY, false, true, shortDuration);
                            }
                        }
                        break;

                        default:
                        break;
                    }
            }
        }
        
        /**
         * Swaps which panel counts as visible after a committed flip, so the next addViewLayout
         * and staging call target the panel that has just left the screen.
         */
        public void setActiveView()
        {
                if(isFirstActive)
                {
                        isFirstActive = false;
                }
                else
                {
                        isFirstActive = true;
                }
        }

	/**
	 * Plays the release animation on relContainer: it can scroll to (scrollXTo, scrollYTo) first,
	 * then runs a TranslateAnimation from (xfrom, yfrom) to (xto, yto). isHorisontal picks which
	 * rest offset is checked; when that offset is negative there is no animation and the container
	 * jumps straight to the target. A TranslateAnimation changes only how the container is drawn,
	 * not its scroll offset.
	 */
	protected void makeAnimationOnFling(int xfrom, int xto, int yfrom, int yto, int scrollXTo, int scrollYTo, boolean isHorisontal, boolean isNotUseScrollFirst, long duration){
		 int scroll = 0;
        	 if(isHorisontal){
        		 scroll = scrollPositionX;
        	 }else{
        		 scroll = scrollPositionY;
        	 }
        	    if(scroll >=0 ){
        	 TranslateAnimation translate = new TranslateAnimation(xfrom, xto, yfrom, yto);
        	 // false means scroll first, so the animation plays over the new offset; true leaves
        	 // the scroll where the drag put it while the animation runs.
        	 if(isNotUseScrollFirst == false){    
        		 relContainer.scrollTo(scrollXTo, scrollYTo);
        	 }
        		 translate.setDuration(duration);
        		 if(duration == longDuration)
        		 {
        			 translate.setInterpolator(new DecelerateInterpolator());
        		 }
        		 else
        		 {
                	 translate.setInterpolator(new AccelerateInterpolator());
        		 }
        		 relContainer.startAnimation(translate);
        		 
        	 }
        	 else
        	 {
        		 relContainer.scrollTo(scrollXTo, scrollYTo);
        	 }
	  }

	 /**
	  * Makes the container follow the finger during a locked drag by scrolling it by the negated
	  * per-event delta: a 20 px move left (xdif −20) scrolls 20 px right, so the content slides
	  * left with the finger. x and y are the container's distance from the rest offset. Nothing
	  * moves when child forbids flipping.
	  */
	 private void FlipView(MotionEvent event, int xdif, int ydif){
		 int x =  relContainer.getScrollX() - scrollPositionX;
		 int y =  relContainer.getScrollY() - scrollPositionY;
        if(child.allowToFlip()){
	        switch(gestureRecipientSide){
		
        	case HORISONTAL_LEFT :
				{	
					// After a reversal, the neighbour for the new side is staged only once the
					// container is back between the rest offset and limitMoveHorisontal past it,
					// and still moving left. Until then changScrollSideX stays set and the check
					// repeats on later moves.
					if(changScrollSideX)
					{
						if(x >= 0 && x <= limitMoveHorisontal && xdif < 0 )
						{
                                                       child.setSideView();
							 changScrollSideX = false;
						}
					}
        	             relContainer.scrollBy(-xdif, 0);
	                
        		}
                break;
		
        	case HORISONTAL_RIGHT :
				{	
					if(changScrollSideX)
					{
                                                // Mirror of the leftward check: the container must
                                                // be at the rest offset or up to limitMoveHorisontal
                                                // before it, and moving right.
                                                if(x <= 0 && x >= -limitMoveHorisontal && xdif > 0)
						{
                                                      child.setSideView();
                                                      changScrollSideX = false;
						}
					}
        				relContainer.scrollBy(-xdif, 0);
	                
        		}
                break;
			
			case VERTICAL_TOP :
			{
				// Vertical drags move the content only in portrait; otherwise
				// they are still tracked but nothing scrolls.
				if(BaseStaticClass.displayOrientation == Configuration.ORIENTATION_PORTRAIT)
				{
					if(changScrollSideY)
					{
						// Same re-staging rule as the horizontal case, applied on the y axis with
						// limitMoveVertical.
						if(y >= 0 && y <= limitMoveVertical && ydif < 0 )
						{
                                                     child.setSideView();
							changScrollSideY = false;
						}
					}
	    				relContainer.scrollBy(0, -ydif);
				}
    		}
            break;
			
			case VERTICAL_BOTTOM :
			{
				if(BaseStaticClass.displayOrientation == Configuration.ORIENTATION_PORTRAIT)
				{					
					if(changScrollSideY)
					{
						// Mirror of the upward check for a drag heading down.
						if(y <= 0 && y >= -limitMoveVertical && ydif > 0 )
						{
                                                      child.setSideView();
							  changScrollSideY = false;
						}
					}
	    				relContainer.scrollBy(0, -ydif);
				}
    		}
            break;

			default:
            break;
        }
    	}
	}
}

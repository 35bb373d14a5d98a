/*
 * Full-screen PDF reader built around a page flipper kept in BaseStaticClass, with a fading bottom
 * button panel, a timed page label and a thumbnail gallery menu. onCreate sets up the static
 * state, stacks the overlays above the flipper and wires the buttons. The previous and next
 * buttons work out a target page and hand it to the flipper; when not in portrait they move to the
 * left page of a spread. The menu key toggles the bottom panel and the thumbnails button toggles
 * the gallery. The label hides itself three seconds after it shows.
 */
package jReader.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import iNews.PoppedActivity;

import jReader.bll.BaseStaticClass;
import jReader.bll.DocumentPage;
import jReader.controls.GalleryMenuAdapter;
import jReader.controls.JReaderMenuItem;
import jReader.controls.JReaderPageFliper;
import jReader.controls.JReaderRelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import zalnorix.cpha.activity.R;

public class PdfViewer extends PoppedActivity{
	
	
	/**
	 * onCreate sets these static references, so code outside the activity can reach this instance.
	 */
	public static PdfViewer activity;
	/**
	 * Records the intended panel state; the panel's views stay in place and only their alpha is
	 * animated.
	 */
	public boolean bottomPanelVisible;

	RelativeLayout menuBottom;
	static Context mContext;
	private Timer menuDisappearanceTimer; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Must be set before super.onCreate, where PoppedActivity requests the custom title.
		allowCastomTitle = false;
		
		super.onCreate(savedInstanceState);
		mContext = this;
		activity = this;
		BaseStaticClass.setFullscreen(this);
		setContentView(R.layout.jreader_pdf_layout);
		Bundle bundel = this.getIntent().getExtras();
		BaseStaticClass.initComponent(this,bundel);

		BaseStaticClass.pageFliper = new JReaderPageFliper(this);
		JReaderRelativeLayout rel = new JReaderRelativeLayout(this);
		rel.addView(BaseStaticClass.pageFliper, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		((RelativeLayout) this.findViewById(R.id.relativeRootContainer1)).addView(rel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		((RelativeLayout) this.findViewById(R.id.relativeRootContainer1)).bringChildToFront(this.findViewById(R.id.RelativeBottomPanel));
		((RelativeLayout) this.findViewById(R.id.relativeRootContainer1)).bringChildToFront(this.findViewById(R.id.LayoutPageLable));
		((RelativeLayout) this.findViewById(R.id.relativeRootContainer1)).bringChildToFront(this.findViewById(R.id.TableLayout01_PDFVIewSection));
		// An alpha of 150 out of 255 leaves the label background partly transparent.
		findViewById(R.id.LayoutPageLable).getBackground().setAlpha( 150 );
		
		
		// Set to true so the next hide call runs its fade-out and the panel starts invisible.
		bottomPanelVisible = true;
		
		hideBottomPanel();
		
		
		findViewById(R.id.ImageButton01_Lib).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				PdfViewer.this.vibrateOnClick();
				
				PdfViewer.this.menuBottomDisappearance();
				PdfViewer.this.hideBottomPanel();
				// Two pops close this viewer and then the issue list.
				PdfViewer.this.popSomeActivity(2);
				
			}
		});
		
		
		findViewById(R.id.ImageButton01_Component).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				PdfViewer.this.vibrateOnClick();
				
				PdfViewer.this.popSomeActivity(1);
			}
		});
		
		
		findViewById(R.id.ImageButton01_thumbnails).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PdfViewer.this.vibrateOnClick();
				ImageButtonShowMenuOnClick(null);
				
			}
		});
		
		
		findViewById(R.id.ImageButton01_previus).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(BaseStaticClass.currentDocumentPage.pageID > 0){
					
					DocumentPage p = BaseStaticClass.getPageByIdInPortain(BaseStaticClass.currentDocumentPage.pageID-1);
					// Outside portrait, pages show in pairs, so a right-hand target steps back
					// once more. Example: from page 4, target 3 is not a left page, so the flip
					// goes to 2.
					if(BaseStaticClass.displayOrientation!=Configuration.ORIENTATION_PORTRAIT && !p.isLeft && p.pageID>0) p = BaseStaticClass.getPageByIdInPortain(p.pageID - 1);
					
					PdfViewer.this.vibrateOnClick();
					
					PdfViewer.this.menuBottomDisappearance();
					
					BaseStaticClass.pageFliper.flipToPagee(p);
				}
			}
		});
		
		
		findViewById(R.id.ImageButton01_next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				
				if(BaseStaticClass.currentDocumentPage.pageID < BaseStaticClass.documentPageCount -1){
					
					
					DocumentPage p = BaseStaticClass.getPageByIdInPortain(BaseStaticClass.currentDocumentPage.pageID+1);
					
					if(BaseStaticClass.displayOrientation!=Configuration.ORIENTATION_PORTRAIT){
						// Outside portrait, a right-hand target with a page after it moves on one
						// more, and a target on the last page ends the handler. With 10 pages:
						// from 7, a right page 8 becomes 9, and a target of 9 flips nothing.
						if(!p.isLeft && p.pageID<BaseStaticClass.documentPageCount-1) p = BaseStaticClass.getPageByIdInPortain(p.pageID + 1);
						else if(p.pageID>BaseStaticClass.documentPageCount-2) return;
					}
					
					PdfViewer.this.vibrateOnClick();
		
					PdfViewer.this.menuBottomDisappearance();

					BaseStaticClass.pageFliper.flipToPagee(p);
				}
			}
		});
		
		
	}
	
	public void vibrateOnClick(){
		// The Vibrator service is fetched on first use and kept in vibr.
		if(vibr == null){
			vibr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		vibr.vibrate(40);
	}
	Vibrator vibr;
	
	public void showBottomPanel(){
		TableLayout rel = (TableLayout)findViewById(R.id.TableLayout01_PDFVIewSection);
		
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(200);
		// setFillAfter keeps the final alpha after the animation ends, so the panel stays visible
		// until another animation runs.
		anim.setFillAfter(true);
		rel.startAnimation(anim);
		bottomPanelVisible = true;
	}
	
	public void hideBottomPanel(){
		// The flag guard stops repeated hide calls from replaying the fade.
		if(bottomPanelVisible){
			TableLayout rel = (TableLayout)findViewById(R.id.TableLayout01_PDFVIewSection);
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(500);
			anim.setFillAfter(true);
			rel.startAnimation(anim);
			bottomPanelVisible = false;
		}
	}
	
	
	
	public void showLableView(String message){
		TextView tV = (TextView)findViewById(R.id.TextViewMessage);
		tV.setText(message);
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(200);
		anim.setFillAfter(true);
		findViewById(R.id.LayoutPageLable).startAnimation(anim);
		// Each new label restarts the three-second countdown.
		menuDisappearanceTimerRun();
		isLableVisible = true;
	}

	public void hideLableView(){
		if(isLableVisible){
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(500);
			anim.setFillAfter(true);
			findViewById(R.id.LayoutPageLable).startAnimation(anim);
			isLableVisible = false;
		}
	}
	
	private void menuDisappearanceTimerRun() {
		if(menuDisappearanceTimer != null){
			// The previous timer is cancelled so only the latest schedule fires.
			menuDisappearanceTimer.cancel();
		}
		
		menuDisappearanceTimer = new Timer();
		menuDisappearanceTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// A TimerTask runs on the timer's own thread, so it posts to a handler to change
				// views on the UI thread.
				handlerHideLable.sendEmptyMessage(0);
				
			}
		}, 3000);
		}
	
	
	
	public boolean isLableVisible = false;
	public Handler handlerHideLable = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	if(menuDisappearanceTimer != null){
        		menuDisappearanceTimer.cancel();
        	}
        	hideLableView();
            return false;
        }
    });
	
	
	public Handler handlerShowLable = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	// The label text is msg.obj.toString(), and a message with no object is ignored.
        	if(msg.obj != null){
        		if(menuDisappearanceTimer != null){
        			menuDisappearanceTimer.cancel();
        		}
        		showLableView(msg.obj.toString());
        	}
            return false;
        }
    });
	
	
    public void menuBottomDisappearance() {
    	// menuBottom is null until the thumbnails button first looks it up, so before that there
    	// is nothing to close.
    	if(menuBottom != null) {
    		LinearLayout absLay = (LinearLayout) findViewById(R.id.RelativeBottomPanel);
    		// Puts back the wrap-content height that ImageButtonShowMenuOnClick enlarged.
    		absLay.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
    		menuBottom.setVisibility(RelativeLayout.GONE);
    		
    		destroyMenu();
    	
    	}
    }

    
    
	/**
	 * v is unused; the thumbnails button passes null.
	 */
	public void ImageButtonShowMenuOnClick(View v) {

		if(menuBottom == null) {
			menuBottom = (RelativeLayout) findViewById(R.id.RelativeMenyPanel);
			
		}
		if(menuBottom.getVisibility() == RelativeLayout.GONE) {
			initMenu();
			
			
			LinearLayout absLay = (LinearLayout) findViewById(R.id.RelativeBottomPanel);
			Gallery menuGallery = (Gallery) findViewById(R.id.GalleryMenu);
			int menuPrefixHeight = 20;
			// When the bottom panel is flagged visible, room is kept for it above the gallery;
			// otherwise 20 pixels. Example: a display height of 1200 and a table 90 high give a
			// gallery of 400 and a panel and container of 400 + 100 = 500.
			if(bottomPanelVisible){
				menuPrefixHeight = ((TableLayout)findViewById(R.id.TableLayout01_PDFVIewSection)).getHeight() + 10;
			}
			absLay.getLayoutParams().height = BaseStaticClass.displayHeght/3 + menuPrefixHeight;
			menuGallery.getLayoutParams().height = BaseStaticClass.displayHeght/3;
			menuBottom.getLayoutParams().height = BaseStaticClass.displayHeght/3 + menuPrefixHeight;
			
			menuBottom.setVisibility(RelativeLayout.VISIBLE);
    		
		}
		else if(menuBottom.getVisibility() == RelativeLayout.VISIBLE) {
			menuBottomDisappearance();
			
		}
		
	}

	
public void initMenu(){
	Gallery menuGallery = (Gallery) findViewById(R.id.GalleryMenu);
	// Runs each time the menu opens, after the previous close called releaseMenu, so the gallery
	// gets a new adapter on each opening.
	menuGallery.setAdapter(new GalleryMenuAdapter(this));
	menuGallery.setSelection(0);
	
	// The gallery is 1.5 display widths wide and shifted left by half a width: a width of 800
	// gives 1200 wide at a margin of -400.
	menuGallery.getLayoutParams().width = (int)(BaseStaticClass.displayWidth*1.5f);
	((RelativeLayout.LayoutParams)menuGallery.getLayoutParams()).leftMargin = -(int)(BaseStaticClass.displayWidth*0.5f);
	menuGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			JReaderMenuItem item = (JReaderMenuItem) arg1.getTag();
			
			if(item.page != null){
				DocumentPage p = item.page;
				
				// Outside portrait, a right page is swapped for the page before it, so the flip
				// shows the spread from its left side.
				if(BaseStaticClass.displayOrientation!=Configuration.ORIENTATION_PORTRAIT && !p.isLeft && p.pageID>0) p = BaseStaticClass.getPageByID(p.pageID - 1);
				
				PdfViewer.this.menuBottomDisappearance();
				
				
				// stackGetSmallImages is emptied before the flip starts.
				BaseStaticClass.stackGetSmallImages.clear();
				
				BaseStaticClass.pageFliper.flipToPagee(p);
			}
	}
});
	menuGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			// release thumbnails further than four items from the selection
			for (int i = 0; i < BaseStaticClass.menuItems.size(); i++){
				// Example: selecting item 10 keeps items 6 to 14 and releases the rest.
				if(i<arg2-4 || i>arg2+4){
					Log.i("Selected releseBitmap", "relese"+i);
					BaseStaticClass.menuItems.get(i).releseBitmap();
				}
			}
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	});
	
}

public void destroyMenu(){
	BaseStaticClass.releaseMenu();
}
	
	
	
	
	@Override
	protected void onStart() {
		
		super.onStart();
	}
	
	public void onBackPressed() {
	    
		// The menu and bottom panel are hidden before the activity finishes.
		menuBottomDisappearance();
		hideBottomPanel();
    	this.finish();
	    super.onBackPressed();
	    
		
	}
	
	
	
	@Override
	protected void onDestroy() {

		// Resources held in BaseStaticClass are released before the activity is torn down.
		BaseStaticClass.releseResourses();
		super.onDestroy();
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Log.i("onMenuOpened", "&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&  "+keyCode);
			if(bottomPanelVisible) {
				hideBottomPanel();
			}
			else {
				showBottomPanel();
			}
		}
		// The key is still passed to super, so default handling also runs.
		return super.onKeyDown(keyCode, event);
	}
	
	
	
}

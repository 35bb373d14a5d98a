/*
 * Shows one PDF page, or a landscape pair of pages, as a background image that can be pinch-zoomed
 * and double-tapped, and overlays a sharp crop of a high-resolution render while zoomed. The
 * constructor loads a cached PNG next to the PDF or renders a small bitmap, scales it to the
 * display width and sizes the layout to match. During a pinch, touch events resize the layout and
 * background frame by frame. On pointer-up they commit globalScale and call invalidateView, which
 * crops the visible window from largeSacaledBitmap and adds it as imageZooming at the scroll
 * offset. largeSacaledBitmap comes from a background thread through handlerGetBitmap, and all
 * bitmaps are recycled explicitly through the release methods.
 */
package jReader.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.googlecode.apdfviewer.PDF;

import jReader.activity.PdfViewer;
import jReader.bll.BaseStaticClass;
import jReader.bll.DocumentPage;
import jReader.parser.BaseParser;

import java.io.File;

/**
 * onDoubleTap only runs when a GestureDetector has this object as its double-tap listener.
 */
public class ZoomingLayout extends RelativeLayout implements GestureDetector.OnDoubleTapListener {
	public int id = 0;
	/** Вспомогательная переменная **/
	public float scaleZoomOld;
	/** Режим масштабирования **/
	private int mode = 0;
	/** Режим обычно масштабирования **/
	private int MODE_ZOOM = 1;
	/** Режим Перемещения **/
	private int MODE_MOVE = 0;
	/** Текущий размер масштаба **/
	private float scale = 1;
	/** Итоговый масштаб страницы **/
	private float globalScale = 1;
	private PointF mid = new PointF();
	private PointF dragPoint = new PointF();

	public ImageView imageBG;
	/** Изображение которое ставится для показа при больших размерах **/
	private ImageView imageZooming = new ImageView(getContext());
	/** ширина экрана */
	private float screenWidth;
	/** высота экрана */
	private float screenHeight;
	/**
	 * While true, onTouchEvent ignores every gesture but still returns true.
	 */
	boolean isThumbImageShow;
	/** Рассояние между двумя точками при первом(нуливом значении) **/
	private float oldDist;
	/** Признак первого события **/
	private boolean isActionDown = true;

	DocumentPage page;
	boolean isLeft;
	private PDF doc;
	private boolean isLandscape;
	public int displayWidth;
	public int displayHeight;
	private int pageNumber;
	private File pdfFile;
	private PDF.Size pageSize;
	/**
	 * Full-page render at factor 2 for a landscape pair or 3 for a portrait page; zoom crops
	 * screen-sized windows out of it.
	 */
	public Bitmap largeSacaledBitmap;
	public Bitmap zoomSacaledBitmap;
	Handler handlerGetBitmap;
	Handler handlerInvalidateView;


	/** Родительский контейнер прокрутки **/
	FrameLayout parentScroll;

	/** Исходная ширина **/
	public  int firstWidth;
	/** Исходная высота **/
	public  int firstHeight;
	/**
	 * Pixel size of largeSacaledBitmap, set by the handler when the render arrives; zoom clamps
	 * its crop to these bounds.
	 */
	int largeScaleImageWidth;
	int largeScaleImageHeight;
	/**
	 * True while a render thread is pending, so zoom does not start a second one; cleared by the
	 * handler when a non-null bitmap arrives.
	 */
	private boolean inProcess;
	String pathToPDF;
	String pathToImageBG;
	String pathToImageBG_second;

	public ZoomingLayout(Context context, String pathToPDF, int pageN, FrameLayout parentScroll, boolean isLandscape,
			boolean isLeft, DocumentPage page) {
		super(context);
		this.page = page;
		this.isLeft = isLeft;
		this.isLandscape = isLandscape;
		displayWidth = BaseStaticClass.displayWidth;
		displayHeight = BaseStaticClass.displayHeght;

		pageNumber = pageN;
		pdfFile = new File(pathToPDF);
		pageSize = new PDF.Size();
		this.parentScroll = parentScroll;

		this.pathToPDF = pathToPDF;

		// The cached background sits next to the PDF, e.g. "book.pdf" with pageN 5 gives
		// "book_5.png".
		pathToImageBG = pathToPDF.replace(".pdf", "_" + pageN + ".png");

		if (isLandscape) {
			pathToImageBG_second = pathToPDF.replace(".pdf", "_" + (pageN + 1) + ".png");
			/** Lansdscape Config **/
			Bitmap bg;
			Bitmap bg_second = null;
			BitmapFactory.Options opt = new BitmapFactory.Options();

			if (new File(pathToImageBG).exists()) {
				bg = BitmapFactory.decodeFile(pathToImageBG, opt);
			} else {
				bg = BaseParser.getSmallBitmapFromPDF(pathToPDF, context, pageN, 1, 0, false, parentScroll.getScrollX(),
						parentScroll.getScrollY(), opt);
			}

			// A second page is drawn only on a left-hand spread and only when a following page
			// exists.
			if (isLeft && pageN + 1 < BaseStaticClass.documentPageCount) {
				if (new File(pathToImageBG_second).exists()) {
					bg_second = BitmapFactory.decodeFile(pathToImageBG_second, opt);
				} else
					bg_second = BaseParser.getSmallBitmapFromPDF(pathToPDF, context, pageN + 1, 1, 0, false,
							parentScroll.getScrollX(), parentScroll.getScrollY(), opt);
			}
			// Arguments are (second, first): the overlay is twice the width of whichever page
			// exists, and putOverlay recycles both inputs.
			Bitmap bg_overlay = putOverlay(bg_second, bg, opt);

			if (bg_overlay != null) {
				imageBG = new ImageView(context);
				imageBG.setTag(bg_overlay);
				imageBG.setImageBitmap(bg_overlay);
				double d = ((float) displayHeight / opt.outHeight);
				// Two pages share the display width, e.g. displayWidth 1200 and outWidth 400 give
				// 1.5, so a 600 px tall page becomes 900 px tall.
				double scaleFactor = ((float) displayWidth / (opt.outWidth * 2));
				LayoutParams params = new LayoutParams(displayWidth, (int) (opt.outHeight * scaleFactor));
				params.addRule(ALIGN_PARENT_TOP);
				imageBG.setLayoutParams(params);
			}

		} else {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			Bitmap bg;
			if (!new File(pathToImageBG).exists()) {
				bg = BaseParser.getSmallBitmapFromPDF(pathToPDF, context, pageN, 1, 0, false, parentScroll.getScrollX(),
						parentScroll.getScrollY(), opt);
			} else {
				bg = BitmapFactory.decodeFile(pathToImageBG, opt);
			}
			if (bg != null) {
				imageBG = new ImageView(context);
				imageBG.setImageBitmap(bg);
				imageBG.setTag(bg);
				// A single page fills the width, e.g. 720 / 480 = 1.5, so an 800 px tall image is
				// laid out 1200 px tall.
				double scaleFactor = ((float) displayWidth / opt.outWidth);
				LayoutParams params = new LayoutParams(displayWidth, (int) (opt.outHeight * scaleFactor));
				params.addRule(ALIGN_PARENT_TOP);
				imageBG.setLayoutParams(params);
			}
		}
		if (imageBG != null) {
			imageBG.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_LOW);
			// firstWidth and firstHeight are the unzoomed size that setlayoutZoom falls back to.
			// displayHeight is then replaced by the page height, so zoom's height factor uses the
			// page and not the screen.
			firstWidth = imageBG.getLayoutParams().width;
			firstHeight = imageBG.getLayoutParams().height;

			setLayoutParams(new ViewGroup.LayoutParams(firstWidth, firstHeight));
			displayHeight = firstHeight;
			addView(imageBG);
		}
		if (!page.isActive) {
			page.releseResourse();
		}
		Log.i("ZoomingLayout", "End");
	}

	/**
	 * Returns null only when both inputs are null. opt holds the size of the last decode, so a
	 * lone first page is drawn centred, e.g. width 400 on an 800 canvas at x = 200.
	 */
	public Bitmap putOverlay(Bitmap bitmap, Bitmap bitmap2, BitmapFactory.Options opt) {
		Bitmap bmOverlay;
        if(bitmap != null){
        	bmOverlay = Bitmap.createBitmap(bitmap.getWidth()*2, bitmap.getHeight(), bitmap.getConfig());
        }else if(bitmap2 != null){
        	bmOverlay = Bitmap.createBitmap(bitmap2.getWidth()*2, bitmap2.getHeight(), bitmap2.getConfig());
        } else{
        	return null;        	
        }
        Canvas canvas = new Canvas(bmOverlay);
        if (bitmap2 != null) {
        	if (bitmap != null) {
        		canvas.drawBitmap(bitmap2, 0, 0, null);
        	} else{
        		canvas.drawBitmap(bitmap2, opt.outWidth / 2, 0, null);        		
        	}
			bitmap2.recycle();
		}
        if (bitmap != null) {
        	canvas.drawBitmap(bitmap, opt.outWidth, 0, null);
			bitmap.recycle();
		}
        return bmOverlay;
    }

	/**
	 * With afterZooming, the scroll offset is rescaled by the zoom ratio, e.g. scroll 300 going
	 * from scale 2 to 3 becomes 450. zoom must run before the margins are set, because
	 * releseZoomImage leaves a new ImageView that has no layout params until zoom assigns them.
	 */
	public void invalidateView(int scrollX, int scrollY, boolean afterZooming) {
		releseZoomImage();
		int x = scrollX;
		int y = scrollY;
		if (afterZooming) {
			x = (int) (scrollX * globalScale / scaleZoomOld);
			y = (int) (scrollY * globalScale / scaleZoomOld);
		}
		if (globalScale != 1)

		{
			zoom(x, y, false);

			((LayoutParams) imageZooming.getLayoutParams()).leftMargin = x;
			((LayoutParams) imageZooming.getLayoutParams()).topMargin = y;

			if (imageZooming != null) {
				addView(imageZooming);

			}
		}
		if (!page.isActive) {
			page.releseResourse();
		}

	}

	/**
	 * Crops the visible window from the large render and scales it to screen size. For example,
	 * largeW 2160, displayWidth 720 and globalScale 2 give a crop 1080 source px wide, scaled by
	 * (720 / 2160) * 2 to 720 px. The source offset is scroll * 2160 / (720 * 2), so scroll 720
	 * maps to 1080. cnangeSize selects scaleZoomOld instead of globalScale for that offset.
	 */
	private void zoom(int scrollX, int scrollY, boolean cnangeSize) {
		if (largeSacaledBitmap != null && !largeSacaledBitmap.isRecycled()) {
			float scaleWidth = ((float) displayWidth / largeScaleImageWidth) * globalScale;
			float scaleHeight = ((float) displayHeight / largeScaleImageHeight) * globalScale;

			float scaleScrollFactor = (largeScaleImageWidth / (displayWidth * scaleZoomOld));
			float scaleX = scrollX * scaleScrollFactor;
			float scaleY = scrollY * scaleScrollFactor;

			if (!cnangeSize) {
				scaleScrollFactor = (largeScaleImageWidth / (displayWidth * globalScale));
				scaleX = scrollX * scaleScrollFactor;
				scaleY = scrollY * scaleScrollFactor;
			}

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			int newWidht = (int) (largeScaleImageWidth / globalScale);
			// The height factor makes the crop cover the screen height rather than the page
			// height.
			int newHeight = (int) ((largeScaleImageHeight / globalScale)
					* ((float) BaseStaticClass.displayHeght / firstHeight));

			// Keeps the crop inside the source, e.g. newWidht 1080 and scaleX 1500 in a 2160 px
			// image pull scaleX back to 1079. The offset is floored at 0 and the size is capped at
			// the source size.
			if ((newWidht + scaleX) > largeScaleImageWidth) {
				scaleX = largeScaleImageWidth - newWidht - 1;

				if (scaleX < 0) {
					scaleX = 0;
				}
				if (newWidht > largeScaleImageWidth) {
					newWidht = largeScaleImageWidth;
				}
			}
			if ((newHeight + scaleY) > largeScaleImageHeight) {
				scaleY = largeScaleImageHeight - newHeight - 1;
				if (scaleY < 0) {
					scaleY = 0;
				}
				if (newHeight > largeScaleImageHeight) {
					newHeight = largeScaleImageHeight;
				}
			}
			Log.i("Bitmap options:", " newWidht:" + newWidht + " newHeight:" + newHeight + " x:"
					+ scaleX + " Y:" + scaleY);
			zoomSacaledBitmap = Bitmap.createBitmap(largeSacaledBitmap, (int) (scaleX), (int) (scaleY), newWidht,
					newHeight, matrix, true);
		} else if (globalScale > 1.2 && !inProcess) {
			// подготовка к получению большого BitMAp если нуль
			doc = new PDF(pdfFile);
			pageSize = new PDF.Size();
			doc.getPageSize(pageNumber, pageSize);
			inProcess = true;
			
			if (handlerGetBitmap == null) {
				createHandler();
			}
			BaseStaticClass.releseInActivePages();
			
			new Thread(new Runnable() {
				public synchronized void run() {
					Message msg = new Message();
					// Polls every 500 ms while BaseStaticClass.threadGetBigViews exists and has
					// not terminated. wait on the runnable's own monitor serves only as a timed
					// delay.
					while (BaseStaticClass.threadGetBigViews != null
							&& (BaseStaticClass.threadGetBigViews == null || BaseStaticClass.threadGetBigViews
							.getState() != Thread.State.TERMINATED)) {
						try {
							wait(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Landscape renders at factor 2 onto an ARGB_4444 canvas twice the page width.
					// A left page that is not the last is drawn at x = 0 and its next page at
					// firstWidth; otherwise the page is centred at firstWidth / 2.
					if (isLandscape) {
						Bitmap first = null;
						Bitmap bmOverlay = null;
						Bitmap second = null;

						try {
							first = BaseParser.getPageBitmap(doc, pageSize, pageNumber, 2f);
							int firstWidth = first.getWidth();
							bmOverlay = Bitmap.createBitmap(firstWidth * 2, first.getHeight(), Bitmap.Config.ARGB_4444);
							Canvas canvas = new Canvas(bmOverlay);

							if (isLeft && pageNumber != (BaseStaticClass.documentPageCount - 1) ) {
								canvas.drawBitmap(first, 0, 0, null);
							} else {
								canvas.drawBitmap(first, firstWidth / 2, 0, null);
							}

							doc.freeMemory();
							first.recycle();
							first = null;

							// The document is reopened after freeMemory so that the second page
							// renders from a fresh PDF object.
							doc = new PDF(pdfFile);
							pageSize = new PDF.Size();
							doc.getPageSize(pageNumber, pageSize);

							if ((pageNumber + 1) < BaseStaticClass.documentPageCount && isLeft) {
								second = BaseParser.getPageBitmap(doc, pageSize, pageNumber + 1, 2f);
								canvas.drawBitmap(second, firstWidth, 0, null);
								second.recycle();
								second = null;
							}
							msg.obj = bmOverlay;
							doc.freeMemory();
						} catch (Exception exe) {
							doc.freeMemory();
							if (!(first == null) && !first.isRecycled()) {
								first.recycle();
							}
							if (!(bmOverlay == null) && !bmOverlay.isRecycled()) {
								bmOverlay.recycle();
							}
							if (!(second == null) && !second.isRecycled()) {
								second.recycle();
							}
							System.gc();
							Log.e("error", "" + exe.getMessage());
						}

					} else {
						msg.obj = BaseParser.getPageBitmap(doc, pageSize, pageNumber, 3f);
						doc.freeMemory();

					}
					// The message is always sent; it is delivered on the looper of the thread that
					// created handlerGetBitmap.
					handlerGetBitmap.sendMessage(msg);
				}
			}, "ThreadGetLargeImage").start();

		}
		if (zoomSacaledBitmap != null) {
			imageZooming.setImageBitmap(zoomSacaledBitmap);
		}
		// At scale 1 the params come from pageSize, which is only read from the PDF once a render
		// has started. Zoomed, the crop view is screen-sized.
		if (globalScale == 1) {
			LayoutParams params = new LayoutParams(pageSize.width, pageSize.height);
			params.addRule(ALIGN_PARENT_TOP);
			imageZooming.setLayoutParams(params);
		} else {
			LayoutParams params = new LayoutParams(BaseStaticClass.displayWidth, BaseStaticClass.displayHeght);
			params.addRule(ALIGN_PARENT_TOP);
			if(imageZooming != null)
			imageZooming.setLayoutParams(params);
		}
	}

	/**
	 * The Handler binds to the calling thread's Looper, so the callback, its view updates and
	 * invalidateView run there. zoom creates it before starting the render thread.
	 */
	public void createHandler() {
		handlerGetBitmap = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.obj != null) {
					largeSacaledBitmap = (Bitmap) msg.obj;
					largeScaleImageHeight = largeSacaledBitmap.getHeight();
					largeScaleImageWidth = largeSacaledBitmap.getWidth();
					inProcess = false;
				
					if (!isActionDown) {
						invalidateView(parentScroll.getScrollX(), parentScroll.getScrollY(), false);
					}
				}
				return false;
			}
		});
	}

	/** "удаление в парента" **/
	private void deleteInParent(View v) {
		if (v != null && v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gestures are handled only with two pointers or while zoomed in. Every path returns true
		// except a drag move with zero movement.
		if (event.getPointerCount() == 2 || globalScale * scale > 1) {
			if (!isThumbImageShow) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:
					mode = MODE_MOVE;
					isActionDown = true;
					dragPoint.x = event.getX();
					dragPoint.y = event.getY();
					PdfViewer.activity.menuBottomDisappearance();
					PdfViewer.activity.hideBottomPanel();
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					// A finger gap of 10 px or less is ignored, which keeps later divisions by
					// oldDist away from near-zero values. mid is divided by globalScale before
					// setlayoutZoom scales it.
					if (oldDist > 10f) {
						midPoint(mid, event);
						mode = MODE_ZOOM;
						mid.x = (mid.x / globalScale);
						mid.y = (mid.y / globalScale);
						scale = 1;
					}
					break;

				case MotionEvent.ACTION_POINTER_UP:
					mode = MODE_MOVE;
					isActionDown = false;
					scaleZoomOld = globalScale;
					// Commits the pinch, e.g. globalScale 2 and a pinch of 1.5 give 3.
					// scaleZoomOld keeps the old value for the crop's scroll conversion.
					globalScale = globalScale * scale;
					setlayoutZoom();
					requestLayout();
					invalidateView(parentScroll.getScrollX(), parentScroll.getScrollY(), false);
					break;
				case MotionEvent.ACTION_UP:
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:

					if (mode == MODE_ZOOM) {

						float newDist = spacing(event);
						if (newDist > 10f) {

							// tmpScale is the total pinch ratio since pointer-down, and newScale
							// is the step not yet applied. For example, applied scale 1.2 and
							// ratio 1.5 give a step of 1.25.
							float tmpScale = newDist / oldDist;
							float newScale = tmpScale / scale;

							if (globalScale * tmpScale > 1) {
								// The total is capped at 12. Falling to 1 or below sets tmpScale
								// to 1 / globalScale, so the total lands exactly on 1.
								if (((globalScale * tmpScale) > 12 && newScale > 1)
										|| ((globalScale * tmpScale) < 1 && newScale < 1)) {

								} else {
									setlayoutZoom(newScale, mid);
									scale = tmpScale;
								}
							} else {
								tmpScale = 1f / globalScale;
								newScale = tmpScale / scale;
								setlayoutZoom(newScale, mid);
								scale = tmpScale;
							}

						}
					} else {

						if (isActionDown) {

							// A one-finger move only updates dragPoint; this view does no
							// scrolling of its own.
							PointF tmpPoint = new PointF(event.getX() - dragPoint.x, event.getY() - dragPoint.y);
							if (Float.compare(tmpPoint.x, 0) == 0 && Float.compare(tmpPoint.y, 0) == 0) {
								dragPoint.x = event.getX();
								dragPoint.y = event.getY();
								return false;
							} else {
								dragPoint.x = event.getX();
								dragPoint.y = event.getY();
							}
						}
					}
					invalidate();

					break;
				}
			} // (!isThumbImageShow)

		}

		return true;
	}

	public void createInvalidateView() {
		if (handlerInvalidateView == null) {
			handlerInvalidateView = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					return false;
				}
			});
		}
	}

	/**
	 * Below the original width, everything snaps back to the unzoomed size and the crop is
	 * dropped. Otherwise the scroll is adjusted to keep mid under the fingers, e.g. scroll 100,
	 * mid 200 and step 1.1 give (100 + 200) * 1.1 - 200 = 130.
	 */
	private void setlayoutZoom(float newScale, PointF mid) {
		if(imageZooming != null){
			imageZooming.setVisibility(GONE);
		}
		
		if (((getLayoutParams().width) * newScale) < firstWidth) {
			getLayoutParams().width = firstWidth;
			getLayoutParams().height = firstHeight;

			imageBG.getLayoutParams().width = firstWidth;
			imageBG.getLayoutParams().height = firstHeight;
			releseZoomImage();
		} else {

			int scrollScaleX = (int) ((parentScroll.getScrollX() + mid.x) * newScale - mid.x);
			int scrollScaleY = (int) ((parentScroll.getScrollY() + mid.y) * newScale - mid.y);

			getLayoutParams().width = (int) (getLayoutParams().width * newScale);
			getLayoutParams().height = (int) (getLayoutParams().height * newScale);
			imageBG.getLayoutParams().width = (int) (imageBG.getLayoutParams().width * newScale);
			imageBG.getLayoutParams().height = (int) (imageBG.getLayoutParams().height * newScale);
			requestLayout();
			parentScroll.scrollTo(scrollScaleX, scrollScaleY);
		}
	}

	/**
	 * Sets the sizes directly from globalScale, so rounding from the frame-by-frame multiplication
	 * does not build up. The double tap's scale animation is cleared, so its fill-after no longer
	 * scales the background on top of these sizes.
	 */
	private void setlayoutZoom() {
		imageBG.clearAnimation();
		getLayoutParams().width = (int) (BaseStaticClass.displayWidth * globalScale);
		getLayoutParams().height = (int) (firstHeight * globalScale);
		imageBG.getLayoutParams().width = (int) (BaseStaticClass.displayWidth * globalScale);
		imageBG.getLayoutParams().height = (int) (firstHeight * globalScale);
	}

	/**
	 * Computes a translation that pulls a matrix-scaled drawable back to the edges. A positive
	 * left offset such as 30 shifts by -30, and a right edge inside screenWidth is shifted right
	 * by the gap. The width and height both use MSCALE_X.
	 */
	private void translateToScreen(ImageView canvas, Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);

		float width = canvas.getDrawable().getBounds().width() * values[Matrix.MSCALE_X];
		float height = canvas.getDrawable().getBounds().height() * values[Matrix.MSCALE_X];

		PointF dp = new PointF();
		if ((int) values[Matrix.MTRANS_X] > 0) {
			dp.x = -values[Matrix.MTRANS_X];
		} else if ((values[Matrix.MTRANS_X] + width - this.screenWidth) < 0) {
			dp.x = -(values[Matrix.MTRANS_X] + width - this.screenWidth);
		}

		if ((int) values[Matrix.MTRANS_Y] >= 0) {
			dp.y = -values[Matrix.MTRANS_Y];
		} else if ((values[Matrix.MTRANS_Y] + height - this.screenHeight) < 0) {
			dp.y = -(values[Matrix.MTRANS_Y] + height - this.screenHeight);
		}

		matrix.postTranslate(dp.x, dp.y);
	}

	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so the event must carry two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);

	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// From scale 1, the background animates from 1x to 2x over 500 ms with fill-after, and the
		// layout doubles. zoom(0, 0, true) crops or starts a render. From any scale above 1, the
		// view resets to scale 1.
		if (globalScale == 1) {
			AnimationSet animSet = new AnimationSet(false);
			ScaleAnimation zoom = new ScaleAnimation(1, 2, 1, 2);
			animSet.addAnimation(zoom);

			animSet.setRepeatCount(0);
			animSet.setDuration(500);
			animSet.setFillAfter(true);
			animSet.setInterpolator(new AccelerateDecelerateInterpolator());
			imageBG.clearAnimation();
			imageBG.startAnimation(animSet);
			scaleZoomOld = 1;
			globalScale = 2;
			getLayoutParams().width = (int) (BaseStaticClass.displayWidth * globalScale);
			getLayoutParams().height = (int) (firstHeight * globalScale);
			zoom(0, 0, true);
		} else {
			if (globalScale > 1) {
				scaleZoomOld = globalScale;
				globalScale = 1;
				setlayoutZoom();
				zoom(0, 0, true);

			}
		}

		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	public void releseAllResourses() {
		// The tag holds the same bitmap that the background displays, so recycling it frees the
		// image shown.
		if (imageBG != null && imageBG.getTag() != null) {
			Bitmap bg = ((Bitmap) imageBG.getTag());
			if (!(bg == null) && !bg.isRecycled()) {
				bg.recycle();
			}
		}

		releseMainBitmap();
		releseZoomImage();
	}

	public void releseMainBitmap() {
		if (largeSacaledBitmap != null && !largeSacaledBitmap.isRecycled()) {
			largeSacaledBitmap.recycle();
		}
		largeSacaledBitmap = null;
		releseZoomImage();
	}

	/**
	 * Always finishes with a fresh, detached imageZooming, so invalidateView can add it without
	 * the view already having a parent. Errors while detaching are ignored.
	 */
	public void releseZoomImage() {
		if (imageZooming != null) {
			if (zoomSacaledBitmap != null) {
				if(!zoomSacaledBitmap.isRecycled()){
				zoomSacaledBitmap.recycle();
				}
				zoomSacaledBitmap = null;
			}
			try{
			deleteInParent(imageZooming);
			}catch(Exception e){
				
			}
			
		}
		imageZooming = new ImageView(getContext());
	}

}

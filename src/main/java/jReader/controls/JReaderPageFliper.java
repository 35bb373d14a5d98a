/*
 * Drives page flipping: it keeps the shown page with its neighbours pLeft and pRight, and preloads
 * neighbours by calling their getView. initData starts on page 0 and registers getViewSatate as
 * the container's state handler. That handler makes nextPage current, frees the old page's zoom
 * images, posts the page label to PdfViewer and reloads the neighbours through getSideViews.
 * setSideView places the incoming neighbour beside the current page for a swipe, and flipToPagee
 * jumps to any page through the same placement. Pages no longer adjacent are handed to
 * BaseStaticClass for release.
 */
package jReader.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;

import jReader.activity.PdfViewer;
import jReader.bll.BaseStaticClass;
import jReader.bll.DocumentPage;

public class JReaderPageFliper extends JReaderCustomFliper {

	public DocumentPage pRight;
	public DocumentPage pLeft;
	private DocumentPage previusPage;
	private DocumentPage nextPage;
	/**
	 * Static, so shared by every flipper; getSideViews looks neighbours up by this number, so it
	 * must equal the id of the page passed there.
	 */
	public static int currentPageNumber;
	/**
	 * Set true once setSideView has prepared a swipe.
	 */
	public boolean allowToFlip = false;
	View rLSpinnerPageDown;
	View rLSpinnerPageUp;

	public JReaderPageFliper(Context context) {
		super(context);
		initData();
		child = this;
	}

	@Override
	public boolean allowToFlip() {
		return allowToFlip;
	}

	/**
	 * A page may be flipped to only once its image exists or its view has been installed.
	 */
	public boolean allowToFlip(Object nextObject) {
		DocumentPage pageNextToFlip = (DocumentPage) nextObject;
		return pageNextToFlip.isConverted;
	}

	private Handler getViewSatate = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			// currentPageNumber takes nextPage's id whichever neighbour it was, before
			// getSideViews reads it.
			if (pRight != null && nextPage.pageID == pRight.pageID) {
				JReaderPageFliper.currentPageNumber = nextPage.pageID;
			} else if (pLeft != null && nextPage.pageID == pLeft.pageID) {
				JReaderPageFliper.currentPageNumber = nextPage.pageID;
			} else
				JReaderPageFliper.currentPageNumber = nextPage.pageID;
			// The page flipped away from keeps its layout but drops its zoom bitmaps.
			if (previusPage != null)
				previusPage.releseTempResourse();
			Message msgLable = new Message();
			// In landscape a left page is labelled with its partner too: page 4 marked left, next
			// label "6", own label "5", 10 pages gives "5 / 6"; the last page, or portrait, shows
			// only its own label.
			if (BaseStaticClass.displayOrientation != Configuration.ORIENTATION_PORTRAIT) {
				if (nextPage.isLeft) {
					String secondElement = "";
					if (nextPage.pageID + 1 < BaseStaticClass.documentPageCount) {
						DocumentPage pageNextPage = BaseStaticClass.documentPageVector
								.get(nextPage.pageID + 1);
						secondElement = " / " + pageNextPage.pageLable;
					}
					msgLable.obj = nextPage.pageLable + secondElement;
				} else
					msgLable.obj = nextPage.pageLable;

			}

			else
				msgLable.obj = nextPage.pageLable;

			PdfViewer.activity.handlerShowLable.sendMessage(msgLable);

			getSideViews(nextPage);
			// previusPage is read on the next flip to free its zoom images.
			previusPage = nextPage;
			BaseStaticClass.currentDocumentPage = nextPage;
			return false;
		}
	});

	public void initData() {

		// isFirstActive stays false until the first page and its neighbours are in place.
		relContainer.handelgetViewState = getViewSatate;
		isFirstActive = false;
		previusPage = BaseStaticClass.currentDocumentPage = BaseStaticClass.documentPageVector
				.get(0);
		Message msgLable = new Message();
		if (BaseStaticClass.displayOrientation != Configuration.ORIENTATION_PORTRAIT
				&& previusPage.isLeft && BaseStaticClass.documentPageCount > 1) {
			DocumentPage pageNextPage = BaseStaticClass.documentPageVector
					.get(1);
			msgLable.obj = previusPage.pageLable + " / "
					+ pageNextPage.pageLable;
		} else
			msgLable.obj = previusPage.pageLable;

		PdfViewer.activity.handlerShowLable.sendMessage(msgLable);

		// Set before getSideViews, which looks neighbours up by it.
		currentPageNumber = 0;
		addViewLayout(previusPage.getView());
		getSideViews(previusPage);
		isFirstActive = true;
	}

	@Override
	public void getSideViews(Object pageO) {
		DocumentPage page = (DocumentPage) pageO;
		if (page.pageID >= 0 && page.pageID < BaseStaticClass.documentPageCount) {
			if (page.pageID == 0) {
				// first page: no left neighbour
				if (pLeft != null && pLeft.pageID != page.pageID) {
					Message msg1 = new Message();
					msg1.obj = pLeft;
					BaseStaticClass.handlerReleseResourses.sendMessage(msg1);
				}
				pLeft = null;
				DocumentPage rP = BaseStaticClass.getNextPageByID(currentPageNumber);
				if (pRight != null && pRight.pageID != page.pageID && pRight != rP) {
					Message msg1 = new Message();
					msg1.obj = pRight;
					BaseStaticClass.handlerReleseResourses.sendMessage(msg1);
				}
				if (rP != null)
					rP.getView();
				pRight = rP;
			} else if (currentPageNumber == BaseStaticClass.documentPageCount - 1) {
				// last page: no right neighbour
				if (pRight != null && pRight.pageID != page.pageID) {
					Message msg1 = new Message();
					msg1.obj = pRight;
					BaseStaticClass.handlerReleseResourses.sendMessage(msg1);
				}
				pRight = null;
				DocumentPage pL = BaseStaticClass.getPreviusPageByID(currentPageNumber);
				if (pLeft != null && pLeft.pageID != page.pageID && pLeft != pL) {
					Message msg1 = new Message();
					msg1.obj = pLeft;
					BaseStaticClass.handlerReleseResourses.sendMessage(msg1);
				}
				if (pL != null)
					pL.getView();
				pLeft = pL;
			} else {
				DocumentPage rP = BaseStaticClass.getNextPageByID(currentPageNumber);
				if (pRight != null && pRight.pageID != page.pageID && pRight != rP) {
					Message msg1 = new Message();
					msg1.obj = pRight;
					BaseStaticClass.handlerReleseResourses.sendMessage(msg1);
				}
				if (rP != null)
					rP.getView();
				pRight = rP;
				DocumentPage pL = BaseStaticClass.getPreviusPageByID(currentPageNumber);
				if (pLeft != null && pLeft.pageID != page.pageID && pLeft != pL) {
					Message msg1 = new Message();
					msg1.obj = pLeft;
					BaseStaticClass.handlerReleseResourses.sendMessage(msg1);
				}
				if (pL != null)
					pL.getView();
				pLeft = pL;
			}
		}
	}

	@Override
	public void setSideView() {
		// The scroll offsets at swipe start are recorded before the incoming page is added.
		positionStartScrollX = relContainer.getScrollX();
		positionStartScrollY = relContainer.getScrollY();

		allowToFlip = true;
		// A HORISONTAL_LEFT swipe brings in the right neighbour and HORISONTAL_RIGHT the left one;
		// with no neighbour only the exists flag is cleared, and the label is hidden either way.
		switch (gestureRecipientSide) {
		case HORISONTAL_LEFT:
			if (pRight != null) {
				rightViewExist = true;
				setLeftSideView();
				nextPage = pRight;
				addViewLayout(pRight.getView());
			} else
				rightViewExist = false;
			PdfViewer.activity.handlerHideLable.sendEmptyMessage(0);
			break;
		case HORISONTAL_RIGHT:
			if (pLeft != null) {
				leftViewExist = true;
				setRightSideView();
				nextPage = pLeft;
				addViewLayout(pLeft.getView());
			} else
				leftViewExist = false;
			PdfViewer.activity.handlerHideLable.sendEmptyMessage(0);
			break;
		case VERTICAL_TOP:
			break;
		case VERTICAL_BOTTOM:
			break;
		}
	}

	@Override
	protected void setOnFlingView() {
		int startDistance;

		// In portrait the exists flags are refreshed from the neighbours before
		// super.setOnFlingView; vertical flings clear the flag of the opposite side.
		switch (gestureRecipientSide) {
		case HORISONTAL_LEFT:

			if (BaseStaticClass.displayOrientation == Configuration.ORIENTATION_PORTRAIT) {
				if (pRight != null) {
					rightViewExist = true;
				} else
					rightViewExist = false;
			}

			break;
		case HORISONTAL_RIGHT:
			startDistance = Math.abs(scrollPositionX)
					- Math.abs(relContainer.getScrollX());

			if (BaseStaticClass.displayOrientation == Configuration.ORIENTATION_PORTRAIT) {
				if (pLeft != null) {
					leftViewExist = true;
				} else
					leftViewExist = false;
			}
			break;
		case VERTICAL_TOP:
			bottomViewExist = false;
			break;
		case VERTICAL_BOTTOM:
			topViewExist = false;
			break;
		}
		super.setOnFlingView();
	}

	/**
	 * Does nothing for null or the current page. The current page becomes the neighbour on the
	 * side p comes from, releasing the old one there, and p is scrolled in by one layoutWidth.
	 * With scrollPositionX 960, container scroll 900 and layoutWidth 480, startDistance is 60, so
	 * a forward jump animates -540 and ends at 1440.
	 */
	public void flipToPagee(DocumentPage p) {
		int startDistance = Math.abs(scrollPositionX)
				- Math.abs(relContainer.getScrollX());
		if (p != null && p != BaseStaticClass.currentDocumentPage) {
			if (BaseStaticClass.currentDocumentPage.pageID < p.pageID) {
				setLeftSideView();
				if (pLeft != null
						&& pLeft.pageID != BaseStaticClass.currentDocumentPage.pageID)
					BaseStaticClass.releasePageResourses(pLeft);
				pLeft = BaseStaticClass.currentDocumentPage;
		
			} else {
				setRightSideView();
				if (pRight != null
						&& pRight.pageID != BaseStaticClass.currentDocumentPage.pageID)
					BaseStaticClass.releasePageResourses(pRight);
				pRight = BaseStaticClass.currentDocumentPage;
	
			}
			nextPage = p;
			addViewLayout(p.getView());

			// nextPage, set above, is what getViewSatate makes current when the container calls
			// its handler.
			relContainer.callHandler = true;
			if (BaseStaticClass.currentDocumentPage.pageID < p.pageID) {
				relContainer.scrollToPositionX = scrollPositionX
						+ layoutWidth;
				relContainer.scrollToPositionY = scrollPositionY;
				int xScroll = -(layoutWidth + startDistance);

				makeAnimationOnFling(0, xScroll, 0, 0,
						scrollPositionX + layoutWidth, scrollPositionY, true,
						true, longDuration);
				scrollPositionX = scrollPositionX + layoutWidth;

			} else {
				relContainer.scrollToPositionX = scrollPositionX
						- layoutWidth;
				relContainer.scrollToPositionY = scrollPositionY;
				int xScroll = -(layoutWidth - startDistance);

				makeAnimationOnFling(xScroll, 0, 0, 0,
						relContainer.scrollToPositionX, scrollPositionY, true,
						false, longDuration);
				scrollPositionX = scrollPositionX - layoutWidth;

			}
			setActiveView();
		}
	}

}

/*
 * Keeps the reader's shared state in static fields: the page lists for portrait and landscape, the
 * menu items, the display metrics, and work stacks that background threads drain. initComponent
 * reads the display, opens the PDF to count its pages and parses a property string for each page.
 * It then builds DocumentPage objects and menu items, and creates the conversion runnable. The
 * navigation helpers search whichever page list matches the current orientation; in landscape each
 * entry is the left page of a spread. Saving images, building big views and releasing resources
 * are queued on stacks, and each runThread method starts a worker only when none is alive.
 * releseResourses tears all of this down and nulls the page lists, so initComponent must run again
 * before pages are used.
 */
package jReader.bll;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.googlecode.apdfviewer.PDF;

import jReader.controls.JReaderMenuItem;
import jReader.controls.JReaderPageFliper;
import jReader.parser.BaseParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

public class BaseStaticClass
{
	/**
	 * Holds one item per page, appended in initPdfPages; releseResourses frees their bitmaps and
	 * clears the vector.
	 */
	public static Vector<JReaderMenuItem> menuItems = new Vector<JReaderMenuItem>();
	public static Vector<DocumentPage > documentPageVector;
	/**
	 * Holds page 0 plus every page whose isLeft is true, so each entry starts a landscape spread.
	 */
	public static Vector<DocumentPage > documentPageVectorLandscape;
	public static JReaderPageFliper  pageFliper;
	public static int documentPageCount;
	/**
	 * Holds a Configuration orientation constant; it decides which page list the lookup methods
	 * search.
	 */
	public static int displayOrientation;
	public static String baseJReaderPath;
	public static String baseComponentPath;
	public static int displayWidth;
	public static int displayHeght;
	/**
	 * Created once in initPDFConvertThumbl and reused as the body of every thumbnail thread.
	 */
	public static RunnableConvertDocument runnableConvertDocument;	
	public static String curruntPDFdocument;
	public static DocumentPage currentDocumentPage;

	public static Stack<DocumentPage> stackActivePages = new Stack<DocumentPage>();
	/**
	 * These stacks act as queues: each worker takes element 0 and removes it, so pages are handled
	 * in the order they were added.
	 */
	public static Stack<DocumentPage> stackGetBigView = new Stack<DocumentPage>();
	public static Stack<DocumentPage> stackGetBigConvertedView = new Stack<DocumentPage>();
	public static Stack<DocumentPage> stackSaveImages = new Stack<DocumentPage>();	
	public static Stack<DocumentPage> stackReleseResourses = new Stack<DocumentPage>();
	public static Stack<JReaderMenuItem> stackGetSmallImages = new Stack<JReaderMenuItem>();
	/**
	 * There is one thread field per queue. A runThread method replaces a field only when it is
	 * null or its thread has terminated.
	 */
	public static Thread threadSaveImages = null;
	public static Thread threadReleseResourses = null;
	public static Thread threadGetBigViews = null;
	public static Thread threadGetBigConvertedViews = null;
	public static Thread threadGetThumblImages = null;
	/**
	 * Built with the Looper of the thread that loads this class. A message carrying a DocumentPage
	 * queues that page for release, and returning false lets the Handler's own handleMessage run
	 * as well.
	 */
	public static Handler handlerReleseResourses = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				if (msg.obj != null)
				{
						releasePageResourses((DocumentPage)msg.obj );
					
				}
				return false;
			}
		});
	
	/**
	 * Searches the page list for the current orientation one entry at a time. In landscape only
	 * spread-starting pages are listed, so the ID of a right-hand page returns null.
	 */
	public static DocumentPage getPageByID(int pageId)
	{	
		if( displayOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if( documentPageVector != null )
			{
				for (DocumentPage documentPage : documentPageVector)
				{
					if( documentPage.pageID == pageId )
						return documentPage;
				}
			}	
		}
		else
		{
			if( documentPageVectorLandscape != null )
			{
				for (DocumentPage documentPage : documentPageVectorLandscape)
				{
					if( documentPage.pageID == pageId )
						return documentPage;
				}
			}
		}
		return null;
	}
	/**
	 * Always searches the portrait list, which holds every page, whatever the current orientation.
	 */
	public static DocumentPage getPageByIdInPortain(int pageId)
	{	
		if( documentPageVector != null )
		{
			for (DocumentPage documentPage : documentPageVector)
			{
				if( documentPage.pageID == pageId )
					return documentPage;
			}
		}	
		return null;
	}
	/**
	 * In portrait the next page is ID+1. In landscape the next spread is found by the rule below,
	 * and an ID with no landscape entry returns null.
	 */
	public static DocumentPage getNextPageByID(int currentID)
	{
		if( displayOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if( documentPageVector != null )
			{
				for (DocumentPage documentPage : documentPageVector)
				{
					if( documentPage.pageID == currentID + 1 )
						return documentPage;
				}
			}
		}
		else
		{	
			if( documentPageVectorLandscape != null )
			{
				//Skip left blank page
				if((currentID == 0) && (getPageByID(0).isLeft == false))
				{
					currentID = 1;
				}
				else
				{
					currentID = currentID+2;
				}
				
				for (DocumentPage documentPage : documentPageVectorLandscape)
				{
					if( documentPage.pageID == currentID )
						return documentPage;
				}
			}
		}
		return null;
	}
	public static DocumentPage getPreviusPageByID(int currentID)
	{
		if( displayOrientation == Configuration.ORIENTATION_PORTRAIT)
		{	
			if( documentPageVector != null )
			{
				for (DocumentPage documentPage : documentPageVector)
				{
					if( documentPage.pageID == currentID - 1 )
						return documentPage;
				}
			}
		}
		else
		{	
			if( documentPageVectorLandscape != null )
			{
				// Steps back one spread and clamps at 0, e.g. 5 → 3 and 1 → 0, so page 0 is the
				// floor.
				currentID = currentID - 2;
				if( currentID < 0 )
					currentID = 0;
				
				for (DocumentPage documentPage : documentPageVectorLandscape)
				{
					if( documentPage.pageID == currentID )
						return documentPage;
				}
			}
		}
		return null;	
	}

	/**
	 * Reads the display first because it sets the orientation that later lookups depend on. With a
	 * null bundle the page count stays 0 and no pages are built.
	 */
	public static void initComponent(Activity mActivity, Bundle bundel )
	{	
		initDisplayProperty(mActivity  );
		
		documentPageCount = 0;
		if( bundel != null )
		{	
			baseJReaderPath = bundel.getString("jReaderComponentPath");
			PDF  doc = new PDF(new File(baseJReaderPath + "/document.pdf"));	
			documentPageCount = doc.getPageCount();
			
			String pageNodesPath = bundel.getString("pageNodesPath");
			
			Properties prop = Constants.loadComponentProperty(pageNodesPath);
			String strPages = prop.getProperty("pages");
			// Flattens the list text into one string per page. For example "[{a}, {b}]" becomes
			// "{a}{b}", and splitting on braces yields "", "a", "", "b". The empty pieces are then
			// dropped below, leaving "a" and "b" in page order.
			String []  tempArrayString  =strPages.replace("[", "").replace("]", "").replace("}, ", "}").replace("},", "}").split("[{}]");
			
			ArrayList<String> arrayString =new ArrayList<String>();
			for (int i = 0 ; i < tempArrayString.length ; i++)
				if (tempArrayString[i].trim().length() > 0 )
					arrayString.add(tempArrayString[i]);
			
			
			// Pages and menu items are built before the conversion runnable exists.
			initPdfPages(mActivity, arrayString );
			initPDFConvertThumbl(mActivity );
		}
	}
	
	
	/**
	 * Creates one DocumentPage per page index and gives it the property string at the same index,
	 * or "" when the list is null or shorter. Lists are created only when null and are otherwise
	 * appended to.
	 */
	public static void initPdfPages( Activity mActivity,ArrayList<String> pages)
	{
		if( documentPageVector == null)
			documentPageVector = new Vector<DocumentPage>();
		
		if( documentPageVectorLandscape == null)
			documentPageVectorLandscape = new Vector<DocumentPage>();
		
		if( menuItems == null)
			menuItems = new Vector<JReaderMenuItem>();
		
		DocumentPage dPage;
		for (int i = 0; i < documentPageCount; i++)
		{
			String pagePropery = "";
			if( pages != null)
				if(i< pages.size())
					pagePropery = pages.get(i);
			
			dPage = new DocumentPage(mActivity,i, getPathToDocument() + ".pdf", getPathToPageImage( i ), pagePropery);
			documentPageVector.add(dPage);
			// Page 0 always goes into the landscape list, even when it is not a left page, so the
			// first spread exists.
			if( (i == 0) || (dPage.isLeft ) )
			documentPageVectorLandscape.add(dPage);
			if( dPage != null )
			{
				JReaderMenuItem menuItem = new JReaderMenuItem();
				menuItem.page = dPage;
				menuItems.add(menuItem);	
			}	
		}		
	}

	/**
	 * Later calls keep the first instance and the context it was built with.
	 */
	public static void initPDFConvertThumbl(Context mContext )
	{
		if (runnableConvertDocument == null )
			runnableConvertDocument = new RunnableConvertDocument(mContext );
	}
	
	
	
	/**
	 * The size is read in pixels from the default display, and the orientation from the current
	 * configuration. Call this again after a rotation to refresh both.
	 */
	public static void initDisplayProperty( Activity mActivity)
	{
		Display display =  mActivity.getWindowManager().getDefaultDisplay();
		displayHeght = display.getHeight();
		displayWidth = display.getWidth();
		Configuration config = mActivity.getResources().getConfiguration();
		displayOrientation = config.orientation;
	}
	
	/**
	 * Android accepts requestWindowFeature only before the activity's content view is set, so call
	 * this early in onCreate.
	 */
	public static void setFullscreen(Activity actyvity )
	{
		actyvity.requestWindowFeature( Window.FEATURE_NO_TITLE );
		actyvity.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN ,
							      WindowManager.LayoutParams.FLAG_FULLSCREEN );	
	}

	/**
	 * Returns the path without an extension; initPdfPages appends ".pdf", giving the same
	 * document.pdf that initComponent opens.
	 */
	public static String getPathToDocument()
	{
		return baseJReaderPath + "/document";
	}
	
	/**
	 * For example, page 3 maps to base + "/document_3" + BaseParser.imageExtend.
	 */
	public static String getPathToPageImage(int pageNumber)
	{
		return baseJReaderPath + "/" +  "document_" + pageNumber + BaseParser.imageExtend;
	}	
	
	public static String getPathToThumbl(int pageNumber)
	{
		return baseJReaderPath + "/" + "document_thumbl_" + pageNumber + BaseParser.imageExtend;
	}	

	/**
	 * Detaches the flipper and queues the inactive pages for the release thread, while
	 * currentDocumentPage is still set. It then frees the menu bitmaps and clears the queues.
	 * Finally it releases every page on the calling thread and nulls the lists and the current
	 * page.
	 */
	public static void releseResourses()
	{
		Log.e("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@releseResourses", "release");
		if( pageFliper != null )
		{
			View view = (View)pageFliper;
			ViewGroup viewG = (ViewGroup)view.getParent();
			viewG.removeView((View)pageFliper);
		}
		releseInActivePages();
		releaseMenu();
		stackGetBigView.clear();
		stackGetSmallImages.clear();
		menuItems.clear();
		pageFliper = null;
		if(documentPageVector != null )
			for (DocumentPage documentPage : documentPageVector)
			{
				documentPage.releseResourse();				
			}
		
		documentPageVectorLandscape = null;
		documentPageVector = null;
		currentDocumentPage = null;
	}
	
	/**
	 * Queues every active page except those on screen. In portrait that is the current page. In
	 * landscape it is the current page and, when that page is a left page, its partner at ID+1;
	 * with current page 4 on the left, pages 4 and 5 are kept.
	 */
	public static void releseInActivePages()
	{
		if(displayOrientation == Configuration.ORIENTATION_PORTRAIT)
		{	
			for (DocumentPage documentPage : stackActivePages)
			{
				if(currentDocumentPage != null)
					if( documentPage.pageID == currentDocumentPage.pageID )
						continue;
				
				stackReleseResourses.add(documentPage);
			}
			runThreadReleseResourses();
		}
		else
		{
			for (DocumentPage documentPage : stackActivePages)
			{
				if( 
					(currentDocumentPage != null ) && 
					( 
					  ( documentPage.pageID == currentDocumentPage.pageID ) || 
					  ( ( currentDocumentPage.isLeft ) &&  (documentPage.pageID == currentDocumentPage.pageID + 1)) ) )
					continue;
				
				stackReleseResourses.add(documentPage);
			}
			runThreadReleseResourses();
		}
	}
	
	public static void releaseMenu()
	{
		for (JReaderMenuItem jReaderMenuItem : menuItems)
		{
			jReaderMenuItem.releseBitmap();
		}
		stackGetSmallImages.clear();
	}
	
	/**
	 * Drops any pending big-view request first, so a page being released is not rebuilt
	 * afterwards. The page is then queued only once.
	 */
	public static void releasePageResourses( DocumentPage documentPage)
	{
		if( stackGetBigView.contains(documentPage))
			stackGetBigView.remove(documentPage);
		if( !stackReleseResourses.contains(documentPage) )
			stackReleseResourses.add(documentPage);
		runThreadReleseResourses();
	}
	
	/**
	 * A page already waiting to be saved is not queued twice.
	 */
	public static void saveImagePage( DocumentPage documentPage )
	{	
		boolean shouldRun = !stackSaveImages.contains(documentPage);
		if(shouldRun)
		{
			stackSaveImages.add(documentPage);
			runThreadSaveImages();
		}
	}
	
	public static void runThreadSaveImages()
	{
		if( ( threadSaveImages == null )|| (threadSaveImages.getState() == Thread.State.TERMINATED  ) )
		{
			threadSaveImages = new Thread(runnableSaveImages, "threadSaveImages");
			threadSaveImages.start();
		}
	}
	public static void runThreadReleseResourses()
	{
		if( ( threadReleseResourses == null )|| (threadReleseResourses.getState() == Thread.State.TERMINATED  ) )
		{
			threadReleseResourses = new Thread(runnableReleseResourses, "threadReleseResourses");
			threadReleseResourses.start();
		}
	}
	public static void runThreadGetThumblImages()
	{
		if( ( threadGetThumblImages == null )|| (threadGetThumblImages.getState() == Thread.State.TERMINATED  ) )
		{
			threadGetThumblImages = new Thread(runnableConvertDocument, "threadGetThumblImages");
			threadGetThumblImages.start();
		}
	}
	public static void runThreadGetBigViews()
	{
		if( ( threadGetBigViews == null )|| (threadGetBigViews.getState() == Thread.State.TERMINATED  ) )
		{
			threadGetBigViews = new Thread(runnableGetBigView, "threadGetBigViews");
			threadGetBigViews.start();
		}
	}
	public static void runThreadGetBigConvertedViews()
	{
		if( ( threadGetBigConvertedViews == null )|| (threadGetBigConvertedViews.getState() == Thread.State.TERMINATED  ) )
		{
			threadGetBigConvertedViews = new Thread(runnableGetImageView, "threadGetBigViews");
			threadGetBigConvertedViews.start();
		}
	}

	/**
	 * Defers big views while the thumbnail thread is new, running or blocked. It polls every 100
	 * ms with wait on this runnable's monitor, which is why run is synchronized. Each view is
	 * built on this worker, then the page is posted to DocumentPage.getViewHandler.
	 */
	static Runnable runnableGetBigView = new Runnable()
	{
		@Override
		synchronized public void run()
		{
			while (stackGetBigView.size() > 0)
			{
				if (
						(threadGetThumblImages == null ) ||
						(											//no thumbnail thread, or it is finished or waiting: build the big view now
								(threadGetThumblImages.getState() == Thread.State.TERMINATED) ||
								(threadGetThumblImages.getState() == Thread.State.WAITING) ||
								(threadGetThumblImages.getState() == Thread.State.TIMED_WAITING)
						)
				   )
				{

					DocumentPage documentPage = stackGetBigView.get(0);
					stackGetBigView.removeElement(documentPage);
					// Marks the page as busy before its view is built.
					documentPage.isViewInProcess = true;
					Message msg = new Message();
					documentPage.view = documentPage.getViewFromImage ();
					msg.obj = documentPage;
					msg.arg1 = 0;
					DocumentPage.getViewHandler.sendMessage(msg);
				}
				else
				{
					try
					{
						Log.i("state", "" + threadGetThumblImages.getState());
						wait(100);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * Same as runnableGetBigView but builds views at once, without waiting for the thumbnail
	 * thread.
	 */
	static Runnable runnableGetImageView = new Runnable()
	{
		@Override
		synchronized public void run()
		{	
			while( stackGetBigConvertedView.size() > 0 )
			{	
				DocumentPage documentPage  = stackGetBigConvertedView.get(0);	
				stackGetBigConvertedView.removeElement(documentPage);
				
				documentPage.isViewInProcess = true;
				Message msg = new Message();
				documentPage.view = documentPage.getViewFromImage ();				
				msg.obj = documentPage;
				msg.arg1 = 0;
				DocumentPage.getViewHandler.sendMessage(msg);
			}
		}
	};

	
	
	/**
	 * Writes the bitmap stored as the tag of the page's background image to pathToPage as PNG. A
	 * missing image, a null tag, or a null or recycled bitmap skips the page; PNG is lossless, so
	 * the quality value 0 has no effect.
	 */
	static Runnable runnableSaveImages = new Runnable()
	{
		@Override
		synchronized public void run()
		{	
			while (stackSaveImages.size() > 0)
			{
				DocumentPage documentPage = stackSaveImages.get(0);
				stackSaveImages.removeElement(documentPage);
				
				FileOutputStream fos = null;	
				
				String path = documentPage.pathToPage;
				if(documentPage.zoomingLayout.imageBG != null)
				if(documentPage.zoomingLayout.imageBG.getTag() != null)
				{
					Bitmap bitmap = (Bitmap) documentPage.zoomingLayout.imageBG.getTag();
					
					if ((bitmap != null) && (bitmap.isRecycled() == false))							
						try
						{				
							File file = new File(path);
							// An existing file is never overwritten, so each page image is saved
							// once.
							if (file.exists() == false)
							{
								
								fos = new FileOutputStream(file);
								bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
								
								fos.close();
							}
						}
						catch (IOException e)
						{
							try
							{
								if (fos != null)
									fos.close();
							} catch (IOException e1)
							{
							}
						}
				}
			}
		}
	};
	/**
	 * Releases queued pages in FIFO order, skipping null entries.
	 */
	static Runnable runnableReleseResourses = new Runnable()
	{
		@Override
		synchronized public void run()
		{
			while (stackReleseResourses.size() > 0)
			{
				DocumentPage documentPage = stackReleseResourses.get(0);
				stackReleseResourses.removeElement(documentPage);

				if( documentPage != null )
					documentPage.releseResourse();

			}
		}
	};
	
	
}

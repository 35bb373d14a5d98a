/*
 * Renders missing page thumbnails on this thread and shows them on the main thread. run drains
 * BaseStaticClass.stackGetSmallImages, newest first, and pauses in 100 ms steps whenever
 * stackGetBigView holds entries. It renders a PDF page into the thumbnail file only when that file
 * is absent, then posts the menu item to handlerSetThumbl. The handler decodes the file and sets
 * the gallery view only if that view still shows this item.
 */
package jReader.bll;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.googlecode.apdfviewer.PDF;

import jReader.controls.JReaderMenuItem;
import jReader.parser.BaseParser;

import java.io.File;
import java.util.EmptyStackException;

/**
 * Thumbnail thread of the page menu: renders the thumbnail of every queued menu item that has
 * none on disk yet, newest request first, and hands it to the gallery view on the main thread.
 * It waits while page views are queued, so the pages on screen load first.
 */
public class RunnableConvertDocument implements Runnable {
	private Context mContext;

	/**
	 * Created on the main thread with the viewer, so the thumbnails are set there.
	 */
	private Handler handlerSetThumbl = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			JReaderMenuItem menuItem = (JReaderMenuItem) msg.obj;
			// The tag check skips views whose tag now names another item, so a thumbnail that
			// arrives late does not land on a different page.
			if (menuItem.gallaryView != null && menuItem.gallaryView.getTag() == menuItem
					&& menuItem.gallaryView.isShown()) {
				if (menuItem.imgBitmap == null || menuItem.imgBitmap.isRecycled()) {
					menuItem.imgBitmap = BitmapFactory.decodeFile(BaseStaticClass.getPathToThumbl(menuItem.page.pageID));
				}
				menuItem.gallaryView.setImageBitmap(menuItem.imgBitmap);
			}
			return false;
		}
	});

	public RunnableConvertDocument(Context context) {
		mContext = context;
	}

	@Override
	synchronized public void run() {
		while (BaseStaticClass.stackGetSmallImages.size() > 0) {
			if (BaseStaticClass.stackGetBigView.size() > 0) {
				try {
					// wait releases this object's monitor, which run holds because it is
					// synchronized; the loop then checks both stacks again.
					wait(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			JReaderMenuItem menuItem;
			try {
				menuItem = BaseStaticClass.stackGetSmallImages.pop();
			} catch (EmptyStackException e) {
				break;
			}
			if (menuItem == null || menuItem.page == null) {
				continue;
			}
			int pageNumber = menuItem.page.pageID;
			String pathToThumbl = BaseStaticClass.getPathToThumbl(pageNumber);
			if (!new File(pathToThumbl).exists()) {
				Log.i("RunnableConvertDocument", "thumbnail " + pageNumber);
				PDF doc = new PDF(new File(BaseStaticClass.getPathToDocument() + ".pdf"));
				PDF.Size pageSize = new PDF.Size();
				doc.getPageSize(pageNumber, pageSize);
				BaseParser.convertPdfToSmallImage(pathToThumbl, doc, mContext, pageNumber, pageSize);
			}
			// Checked again because rendering may leave no file; the handler is told only when the
			// file is there.
			if (new File(pathToThumbl).exists()) {
				Message msg = new Message();
				msg.obj = menuItem;
				handlerSetThumbl.sendMessage(msg);
			}
		}
	}
}

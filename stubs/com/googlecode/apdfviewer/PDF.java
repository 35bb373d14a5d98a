/*
 * Stand-in for the native PDF renderer com.googlecode.apdfviewer.PDF, which no package registry
 * serves. It has only the members jReader calls and hands the work on to Apache PDFBox:
 * page count, page size in points (at zoom 1000) and real pixels, rendered to a java.awt image
 * and copied into the android Bitmap.
 */
package com.googlecode.apdfviewer;

import android.graphics.Bitmap;
import android.util.Log;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PDF
{
	/** A page or bitmap size in pixels (points at zoom 1000). */
	public static class Size
	{
		public int width;
		public int height;

	}

	private final File file;
	private PDDocument document;

	public PDF(File file)
	{
		this.file = file;
	}

	/** Opens the file on first use and again after freeMemory; null when it can't be read. */
	private PDDocument getDocument()
	{
		if (document == null)
		{
			try
			{
				document = PDDocument.load(file);
			}
			catch (IOException e)
			{
				Log.e("PDF", "Can't open " + file + ": " + e.getMessage());
			}
		}
		return document;
	}

	public synchronized int getPageCount()
	{
		PDDocument doc = getDocument();
		return doc == null ? 0 : doc.getNumberOfPages();
	}

	/** Fills size with the page's shown size in points, the page rotation applied. */
	public synchronized int getPageSize(int page, Size size)
	{
		PDDocument doc = getDocument();
		if (doc == null || page < 0 || page >= doc.getNumberOfPages())
			return -1;
		PDPage pdPage = doc.getPage(page);
		PDRectangle box = pdPage.getCropBox();
		boolean turned = pdPage.getRotation() % 180 != 0;
		size.width = Math.round(turned ? box.getHeight() : box.getWidth());
		size.height = Math.round(turned ? box.getWidth() : box.getHeight());
		return 0;
	}

	/**
	 * Renders page at zoom/1000 into bitmap: the window of size rect starting at left, top of the
	 * zoomed page (every caller passes rotation 0); white behind it unless transparent.
	 */
	public synchronized int renderPage(Bitmap bitmap, int page, int zoom, int left, int top, int rotation, Size rect,
			boolean transparent)
	{
		PDDocument doc = getDocument();
		if (doc == null || page < 0 || page >= doc.getNumberOfPages())
			return -1;
		int width = Math.min(rect.width, bitmap.getWidth());
		int height = Math.min(rect.height, bitmap.getHeight());
		if (width <= 0 || height <= 0)
			return -1;
		float scale = zoom / 1000f;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		try
		{
			if (!transparent)
			{
				graphics.setBackground(Color.WHITE);
				graphics.clearRect(0, 0, width, height);
			}
			graphics.translate(-left, -top);
			new PDFRenderer(doc).renderPageToGraphics(page, graphics, scale);
		}
		catch (IOException e)
		{
			Log.e("PDF", "Can't render page " + page + ": " + e.getMessage());
			return -1;
		}
		finally
		{
			graphics.dispose();
		}
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return 0;
	}

	/** Closes the document; the next call opens it again. */
	public synchronized void freeMemory()
	{
		if (document != null)
		{
			try
			{
				document.close();
			}
			catch (IOException e)
			{
				Log.e("PDF", "Can't close " + file + ": " + e.getMessage());
			}
			document = null;
		}
	}
}

/*
 * Renders PDF pages through the PDF class into ARGB_8888 bitmaps, sized either from the page
 * itself or from the display size held in BaseStaticClass. Each result is saved as a PNG file,
 * wrapped in an ImageView, or returned. Every path renders either through an inline createBitmap
 * and renderPage pair, through convertPdfToBitmap, or through the six-argument getBitmapFromPDF.
 * Each of these catches OutOfMemoryError by recycling the bitmap, freeing document memory and
 * requesting garbage collection. Several entry points write the computed output size back into the
 * caller's PDF.Size before rendering, so a size object passed in is changed.
 */
package jReader.parser;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.googlecode.apdfviewer.PDF;

import jReader.bll.BaseStaticClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class BaseParser 
{
	/**
	 * Passed as the last argument of every renderPage call in this class, so changing it affects
	 * all rendering at once.
	 */
	public static  boolean isTransparent=false;
	/**
	 * Suffix for the file names built by convertPdfToImage only; the bitmap is PNG-compressed
	 * whatever this value is.
	 */
	public static  String imageExtend=".png";


	/**
	 * Renders page pageN at its native size (scale 1.0, passed to renderPage as 1000) and saves it
	 * as sourcePath plus "_" plus pageN plus imageExtend, for example book.pdf_3.png; returns 0 in
	 * every case.
	 */
	public static int convertPdfToImage(String sourcePath, PDF doc, Context context  , int pageN, PDF.Size pageSize) 
	{
		double  scaleFactor ; 

		Bitmap bitmap = null;
		scaleFactor = 1.0;
		pageSize.height = (int) (pageSize.height * scaleFactor);   
		pageSize.width = (int) (pageSize.width * scaleFactor);
		try{
			bitmap = Bitmap.createBitmap( pageSize.width, pageSize.height,Bitmap.Config.ARGB_8888); 	  
		
			doc.renderPage(bitmap, pageN, (int) (scaleFactor*1000),0, 0,0,pageSize,isTransparent); 
		}catch(OutOfMemoryError err)
		{
			// On OutOfMemoryError the partial bitmap is released and no file is written.
			if(bitmap!=null)bitmap.recycle() ;  
			doc.freeMemory(); 
			System.gc();
			return 0;
		}
		File file = null;
		FileOutputStream fos =null;
		try 
         {
			file = new File(sourcePath+"_"+pageN+imageExtend); 
			fos = new FileOutputStream(file); 
			
			// The quality argument 0 is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
           	fos.close();
         } catch(IOException se)
         {
        
        	// On a write failure the stream is closed quietly and the method still goes on to
        	// recycle the bitmap.
        	try 
	        {
	        	if(fos!= null)
	        		fos.close();
	        }catch(IOException e)
	        {
	        } 
         }  
		bitmap.recycle();
		System.gc();
		return 0;
	}  
	
	
    
    /**
     * Renders a thumbnail scaled to a third of 80% of the display, by width in non-portrait
     * orientation and by height in portrait. Example: display height 1280 and page height 800 give
     * 1280*0.8/3=341.3, scaleFactor 0.4267 and renderPage zoom 426. The caller's pageSize is
     * overwritten with the thumbnail size.
     */
    public static int convertPdfToSmallImage(String pathToSave, PDF doc, Context context  , int pageN, PDF.Size pageSize) 
	{
		double  scaleFactor ; 
		float scaleLabda = 0.8F ;
		if(BaseStaticClass.displayOrientation!=Configuration.ORIENTATION_PORTRAIT ) 
			scaleFactor = (double)(BaseStaticClass.displayWidth*scaleLabda/3F) /pageSize.width;
		else
			scaleFactor = (double)(BaseStaticClass.displayHeght*scaleLabda/3F) /pageSize.height ; 

		Bitmap bitmap = null;
		pageSize.height = (int) (pageSize.height * scaleFactor);   
		pageSize.width = (int) (pageSize.width * scaleFactor);
		
		try{
			bitmap = Bitmap.createBitmap( pageSize.width, pageSize.height,Bitmap.Config.ARGB_8888); 	  
		
			doc.renderPage(bitmap, pageN, (int) (scaleFactor*1000),0, 0,0,pageSize,isTransparent); 
		}catch(OutOfMemoryError err)
		{
			if(bitmap!=null)bitmap.recycle() ;  
			doc.freeMemory(); 
			System.gc();
			return 0;
		}
		File file = null;
		FileOutputStream fos =null;
		try 
         {
			// Unlike convertPdfToImage, pathToSave is the full file name, with no page number or
			// suffix added.
			file = new File(pathToSave); 
			fos = new FileOutputStream(file); 
			
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
           	fos.close();
         } catch(IOException se)
         {
        
        	try 
	        {
	        	if(fos!= null)
	        		fos.close();
	        }catch(IOException e)
	        {
	        } 
         }  
		bitmap.recycle();
		System.gc();
		// Document memory is released here after the save, as well as in the out-of-memory branch.
		doc.freeMemory();
		return 0;
	}  
	
	/**
	 * Opens the file at sourcePath and renders page pageN, either fitted to the display width or
	 * at a zoom level. Returns an ImageView holding the bitmap, which is also stored as the view's
	 * tag so it can be fetched back from the view.
	 */
	public static ImageView getImageViewPDF(String sourcePath,Context mContext , int pageN,int scaleZoom,int scaleZoomOld,boolean zoominig,int x,int y)
	{
		Log.v("&&&&&&&&&&&&&&&&&&&&&&&sourcePath",sourcePath) ;
		long d= new Date().getTime(); 
		Log.i("Start -","d:" + (d));
		File f = new File(sourcePath);
		PDF doc = new PDF(f);  
		PDF.Size pageSize=new PDF.Size();    
		// The size of page 0 drives all scaling here, whatever pageN is.
		doc.getPageSize(0, pageSize);  
	    
		float scaleLabda=1F;
		double scaleFactor;
		float scaleFactorOld; 
		Bitmap bmp ;

		// current View size
		int width = pageSize.width ;
		int height = pageSize.height  ;
		
		// base View Size
		int newWidth = BaseStaticClass.displayWidth ;
		int newHeight = BaseStaticClass.displayHeght ;
		ImageView img=new ImageView(mContext);
		// Converts the screen offset to page units using the previous zoom; the result is kept
		// only when zoominig is true.
		scaleFactorOld =  (((float)width/(float)newWidth) ) / (float)scaleZoomOld;    
		float scaleX = x*scaleFactorOld;
		float scaleY = y*scaleFactorOld;
		if(!zoominig) 
		{
			// Without an active zoom the offset is mapped with the new zoom instead; for example
			// x=100, page width 600, display width 720 and scaleZoom 2 give 100*600/1440=41.7.
			scaleX =  (float)x*width/(newWidth*scaleZoom) ;
			scaleY =  (float)y*width/(newWidth*scaleZoom) ; 
		}  
		scaleFactor = (float)(newWidth )/(float)(width) ;  
		int w = (int) (width *scaleFactor);  
		int h = (int) (height *scaleFactor);
		scaleLabda = 0.5F;
		// Unzoomed, scaleFactor 720/600=1.2 halves to 0.6 with a floor of 0.4, so a 600x800 page
		// becomes a 360x480 bitmap while the layout below uses w,h of 720x960.
		if(scaleZoom==1) 
		{
			scaleX = scaleY =  0;
			scaleFactor = scaleFactor * scaleLabda;
			if(scaleFactor<0.4)scaleFactor = 0.4F; 
			pageSize.height = (int) (pageSize.height * scaleFactor);   
			pageSize.width = (int) (pageSize.width * scaleFactor);
			
		}else
		{
			// Zoomed, the same example with scaleZoom 2 gives scaleFactor 2*1.2*0.5=1.2 and an
			// offset of 41.7*1.2=50; the bitmap is half the display size.
			scaleFactor = (scaleZoom*scaleFactor*scaleLabda);
			scaleX = (float)(scaleX*scaleFactor);
			scaleY = (float)(scaleY*scaleFactor);
			
			pageSize.height = (int) (newHeight * scaleLabda );   
			pageSize.width = (int) (newWidth * scaleLabda );	
		}
		Log.v("Bitmap options:"," width:" +w+" height:" +h 
				+" scaleFactor:" +scaleFactor+" scaleFactorOld:" +scaleFactorOld    
				+" pageSize.height:" +pageSize.height +" pageSize.width:" +pageSize.width   
				+" x:" +x + " y:" +y +" scaleX:" +scaleX + " scaleY:" +scaleY   
				) ;
		Log.i("Start -befor parse","d:" + (d - new Date().getTime()));
		bmp = getBitmapFromPDF(doc,pageN,scaleFactor,(int)scaleX,(int)scaleY,pageSize);   
		Log.i("End - render ","d:" + (d - new Date().getTime()));
		// The document is freed right after rendering, so only the bitmap outlives this call.
		doc.freeMemory(); 
		img.setImageBitmap(bmp);   
		img.setTag(bmp);
		if(scaleZoom==1)  
		{
	    	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams( w,h );
	    	params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	 
			img.setLayoutParams(params2);
		}else
		{
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(BaseStaticClass.displayWidth,BaseStaticClass.displayHeght);   
	    	params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	 
			img.setLayoutParams(params2);
		}
		
		Log.i("End -","d:"+(d - new Date().getTime())  );
		return img;
	}  
	/**
	 * Works like getImageViewPDF, but measures page pageN and fits unzoomed pages to the full
	 * display height without halving. It saves the render as a PNG beside the PDF and reports the
	 * rendered size through opt.outWidth and opt.outHeight.
	 */
	public static Bitmap getSmallBitmapFromPDF(String sourcePath,Context mContext , int pageN,int scaleZoom,int scaleZoomOld,boolean zoominig,int x,int y , BitmapFactory.Options opt)
	{
		
		File f = new File(sourcePath);
		PDF doc = new PDF(f);  
		PDF.Size pageSize=new PDF.Size();    
		doc.getPageSize(pageN, pageSize);  
	     
		float scaleLabda=1F;
		double scaleFactor;
		float scaleFactorOld;  
		Bitmap bmp ; 
		int width = pageSize.width ;
		int height = pageSize.height  ; 
		int newWidth = BaseStaticClass.displayWidth ;
		int newHeight = BaseStaticClass.displayHeght ;  
		scaleFactorOld =  (((float)width/(float)newWidth) ) / (float)scaleZoomOld;    
		float scaleX = x*scaleFactorOld;  
		float scaleY = y*scaleFactorOld;
		if(!zoominig) 
		{
			scaleX =  (float)x*width/(newWidth*scaleZoom) ;
			scaleY =  (float)y*width/(newWidth*scaleZoom) ; 
		}  
		scaleFactor = (float)(newWidth )/(float)(width) ;
		int w = (int) (width *scaleFactor);
		int h = (int) (height *scaleFactor);
		scaleLabda = 1;
		if(scaleZoom==1) 
		{
			scaleX = scaleY =  0;
			// Height fitting is used unless displayWidth is exactly 1, in which case width fitting
			// applies.
			if(BaseStaticClass.displayWidth!=1 ) 
				scaleFactor = ((BaseStaticClass.displayHeght*scaleLabda)/pageSize.height) ;  
			else  
				scaleFactor = ((BaseStaticClass.displayWidth*scaleLabda)/pageSize.width) ; 		
			
			pageSize.height = (int) (pageSize.height * scaleFactor);   
			pageSize.width = (int) (pageSize.width * scaleFactor); 
			
		}else
		{
			scaleFactor = (scaleZoom*scaleFactor*scaleLabda);
			scaleX = (float)(scaleX*scaleFactor);
			scaleY = (float)(scaleY*scaleFactor);
			
			pageSize.height = (int) (newHeight * scaleLabda );   
			pageSize.width = (int) (newWidth * scaleLabda );	
		}
		bmp = getBitmapFromPDF(doc,pageN,scaleFactor,(int)scaleX,(int)scaleY,pageSize);   
		// The save is skipped when the render helper handed back null or a recycled bitmap after
		// running out of memory.
		if(bmp!=null && !bmp.isRecycled())
		{
			File file = null;
			FileOutputStream fos =null;
			try 
			{
				// For example /books/a.pdf page 2 becomes /books/a_2.png; an existing file is left
				// untouched, so a saved image is never rewritten at another zoom.
				file = new File(sourcePath.replace(".pdf", "_"+pageN+".png" ))    ;
				if(!file.exists())
				{
					fos = new FileOutputStream(file);  
					bmp.compress(Bitmap.CompressFormat.PNG, 0, fos);
					fos.close();         
				}
			}catch(IOException se)
			{      
				try 
				{
		        	if(fos!= null)
		        		fos.close();
		        }catch(IOException e)
		        {
		        } 
			}   
		}  
		// opt serves only as an out-parameter carrying the rendered size.
		opt.outHeight = pageSize.height;
		opt.outWidth = pageSize.width;
		doc.freeMemory();
		return bmp;  
	}  
	

	
	/**
	 * Renders at a fixed 1.5 scale and enlarges the caller's pageSize in place, so two calls with
	 * the same object grow it by 2.25 times.
	 */
	public static Bitmap getPageBitmap(PDF doc , PDF.Size pageSize, int pageN,float zoomScale)
	{
		double  scaleFactor; 
		Bitmap bitmap=null;
		scaleFactor = 1.5; 
		pageSize.height = (int) (pageSize.height * scaleFactor);   
		pageSize.width = (int) (pageSize.width * scaleFactor);
		
		bitmap = convertPdfToBitmap(doc,pageN,pageSize,scaleFactor);
		return bitmap;
	}

	/**
	 * Returns null on OutOfMemoryError after releasing the partial bitmap and document memory;
	 * renderPage receives the scale in thousandths, so 1.5 becomes 1500.
	 */
	public static Bitmap convertPdfToBitmap(PDF doc, int pageNumber, PDF.Size pageSize, double scaleFactor ) 
	{
		Bitmap bitmap = null;
		try{
			bitmap = Bitmap.createBitmap( pageSize.width, pageSize.height, Bitmap.Config.ARGB_8888);
			
			doc.renderPage(bitmap, pageNumber, (int)(scaleFactor*1000) ,0, 0,0,pageSize,isTransparent); 
		}
		catch(OutOfMemoryError err)
		{
    		if (bitmap != null) 
    		{
    			bitmap.recycle();
    		}
    		Log.e("convertPdfToBitmap", "OutOfMemoryError");
    		doc.freeMemory();
    		System.gc();
    		bitmap = null;
		}
		
		return bitmap;
	}
	
	/**
	 * Uses the same offset mapping as getImageViewPDF on an already open document and a
	 * caller-supplied size. Unzoomed pages are fitted to the display width; zoomed output is 0.8
	 * of the display. pageSize is overwritten with the output size.
	 */
	public static Bitmap getBitmapFromPDF(PDF doc,PDF.Size pageSize ,int pageN,int scaleZoom,int scaleZoomOld,boolean zoominig,int x,int y)
	{
		long d= new Date().getTime(); 
		Log.i("Start -","d:" + (d));
	    
		float scaleLabda=1F;
		double scaleFactor;
		float scaleFactorOld; 
		Bitmap bmp ;
		// base View Size
		int newWidth = BaseStaticClass.displayWidth ;
		int newHeight = BaseStaticClass.displayHeght ;
		scaleFactorOld =  (((float)pageSize.width/(float)newWidth) ) / (float)scaleZoomOld;    
		float scaleX = x*scaleFactorOld;
		float scaleY = y*scaleFactorOld;
		if(!zoominig) 
		{
			scaleX =  (float)x*pageSize.width/(newWidth*scaleZoom) ;
			scaleY =  (float)y*pageSize.width/(newWidth*scaleZoom) ; 
		}  
		scaleFactor = (float)(newWidth )/(float)(pageSize.width) ;
		scaleLabda = 0.8F;
		if(scaleZoom==1) 
		{
			scaleX = scaleY =  0;
			
			pageSize.height = (int) (pageSize.height * scaleFactor);   
			pageSize.width = (int) (pageSize.width * scaleFactor); 
			
		}else
		{
			scaleFactor = (scaleZoom*scaleFactor*scaleLabda);
			scaleY = (float)(scaleY*scaleFactor);
			scaleX = (float)(scaleX*scaleFactor);
			
			pageSize.height = (int) (newHeight * scaleLabda );   
			pageSize.width = (int) (newWidth * scaleLabda );	
		}
		Log.v("Bitmap options:"," scaleFactor:" +scaleFactor+" scaleFactorOld:" +scaleFactorOld    
				+" pageSize.height:" +pageSize.height +" pageSize.width:" +pageSize.width   
				+" x:" +x + " y:" +y +" scaleX:" +scaleX + " scaleY:" +scaleY   
				) ;
		Log.i("Start -befor parse","d:" + (d - new Date().getTime()));
		// Resolves to the six-argument overload; the document's memory is freed after each call.
		bmp = getBitmapFromPDF(doc,pageN,scaleFactor,(int)scaleX,(int)scaleY,pageSize);   
		Log.i("End - render ","d:" + (d - new Date().getTime()));
		doc.freeMemory(); 
		Log.i("End -","d:"+(d - new Date().getTime())  );
		return bmp;
	}
	
	
	/**
	 * Allocates a bitmap exactly pageSize in size and renders with offset x,y. On OutOfMemoryError
	 * it returns null if allocation failed, or the recycled bitmap if rendering failed, so callers
	 * must check isRecycled as getSmallBitmapFromPDF does.
	 */
	public static Bitmap getBitmapFromPDF(PDF doc,int pageNumber,double scaleFactor,int x,int y,PDF.Size pageSize)
	{
		Bitmap  bmp  = null;
		try{
			bmp = Bitmap.createBitmap(pageSize.width, pageSize.height,Bitmap.Config.ARGB_8888);
			doc.renderPage(bmp, pageNumber, (int)(scaleFactor*1000) ,x, y,0,pageSize,isTransparent); 
		}
		catch(OutOfMemoryError err){
			if (bmp != null)bmp.recycle();
			doc.freeMemory();  
			System.gc();
		}
        return bmp;
	}
}

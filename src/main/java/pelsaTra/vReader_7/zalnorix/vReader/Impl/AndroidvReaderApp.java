/*
 * Bridges the reader core to Android by turning its requests to show info, screens and documents
 * into activity launches or alert dialogs. The constructor stores the new instance in a static
 * field, so getAppInstance returns the most recently built instance, or null before any is built.
 * Every launch uses vreader.currentActivity when it is set and falls back to the stored context
 * otherwise. Screens and documents start through startActivityForResult with request code 1, so
 * whichever context is chosen must be an Activity. The remaining interface methods do nothing or
 * return fixed values.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import pelsaTra.vReader_7.iface.vReader.DocumentId;
import pelsaTra.vReader_7.iface.vReader.Impl.vReaderAppImpl;
import pelsaTra.vReader_7.iface.vReader.NavigationStack;
import pelsaTra.vReader_7.iface.vReader.vReaderApp;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.DocumentActivity;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.ImageDocumentActivity;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.InfoActivity;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.IndexDocumentActivity;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.ModuleActivity;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.ModuleListActivity;
import pelsaTra.vReader_7.zalnorix.vReader.vreader;

public class AndroidvReaderApp implements vReaderAppImpl
{
	/**
	 * Value returned by GetReaderVersion.
	 */
	private static final int READER_VERSION = 7;
	
	/**
	 * Fallback context for launches and dialogs when vreader.currentActivity is null.
	 */
	private Context context_;
	
	public boolean animateViews_ = false;
	private Bundle bundle_ = null;

	/**
	 * Each new instance replaces the previous one here; the constructor's app argument is not
	 * stored.
	 */
	private static AndroidvReaderApp androidvReaderApp;

	public AndroidvReaderApp(vReaderApp app)
	{
		androidvReaderApp = this;
	}
	
	public static AndroidvReaderApp getAppInstance()
	{
		return androidvReaderApp;
	}
	
	public void setContext(Context context)
	{
		this.context_ = context;
	}
	
	public Context getContext()
	{
		return this.context_;
	}
	
	public void setBundle(Bundle bundle)
	{
		bundle_ = bundle;
	}

	public Bundle getBundle()
	{
		return bundle_;
	}
	

	@Override
	public void DisplayErrorMessage(vReaderApp.ErrorId errorId, String param1,
			String param2, String param3)
	{
	}

	/**
	 * The license and disclaimer texts open InfoActivity; a book that can't be opened, or needs a newer
	 * reader, gives an alert.
	 */
	@Override
	public void DisplayInfo(vReaderApp.InfoTypes type)
	{
		// Stays null for the two alert cases, so the block below starts InfoActivity only for
		// license and disclaimer.
		String option = null;
		switch(type)
		{
		case infoLicense:
			option = "License";
			break;
		case infoDisclaimer:
			option = "Disclaimer";
			break;
		case invalidReaderVersion:
			showMessage("This book needs a newer version of the reader.");
			break;
		case failedToOpenBook:
			showMessage("The book could not be opened.");
			break;
		}
		if (option != null)
		{
			Context cur = vreader.currentActivity != null ? vreader.currentActivity : context_;
			Intent myIntent = new Intent(cur, InfoActivity.class);
			// The "Options" extra carries the name of the chosen text, either "License" or
			// "Disclaimer".
			myIntent.putExtra("Options", option);
			cur.startActivity(myIntent);
		}
	}

	private void showMessage(String message)
	{
		Context cur = vreader.currentActivity != null ? vreader.currentActivity : context_;
		// A null listener on the positive button means pressing OK only closes the dialog.
		new AlertDialog.Builder(cur).setMessage(message).setPositiveButton("OK", null).show();
	}

	@Override
	public void DisplayScreen(vReaderApp.ScreenTypes type)
	{
		Context cur;
		if(vreader.currentActivity != null)
			cur = vreader.currentActivity;
		else
			cur = context_;
		
		// Only the module list and module screens start an activity; every other screen type falls
		// to default and does nothing.
		switch(type)
		{
		case screenModuleList:
			// The cast is needed because startActivityForResult belongs to Activity; a
			// non-Activity context here raises ClassCastException.
			Intent myIntent = new Intent(cur, ModuleListActivity.class);
			((Activity)cur).startActivityForResult(myIntent, 1);
		break;
		case screenModule:
			myIntent = new Intent(cur, ModuleActivity.class);
			((Activity)cur).startActivityForResult(myIntent, 1);
		break;
		default:
		}
	}

	@Override
	public void DisplayDocument(DocumentId documentId)
	{
		Context cur;
		if(vreader.currentActivity != null)
			cur = vreader.currentActivity;
		else
			cur = context_;
		
		// The returned stack is discarded, and documentId is used only for its type, so the
		// intents below carry no document id.
		NavigationStack.GetInstance();

		switch(documentId.GetType())
		{
		// The three algorithm stages and both plain and tabbed documents share DocumentActivity;
		// types not listed launch nothing.
		case dtAlgorithmStart:
		case dtAlgorithmStep:
		case dtAlgorithmEnd:
		case dtDocument:
		case dtTabbedDocument:
		{			
			Intent myIntent = new Intent(cur, DocumentActivity.class);
			((Activity)cur).startActivityForResult(myIntent, 1);			
			break;
		}
		case dtImageDocument:
		{
			Intent myIntent = new Intent(cur, ImageDocumentActivity.class);
			((Activity)cur).startActivityForResult(myIntent, 1);
			break;
		}
		case dtIndexDocument:
		{
			Intent myIntent = new Intent(cur, IndexDocumentActivity.class);
			((Activity)cur).startActivityForResult(myIntent, 1);
			break;
		}
		case dtCalculatorDocument:
		{
			Intent myIntent = new Intent(cur, CalculatorDocumentActivity.class);
			((Activity)cur).startActivityForResult(myIntent, 1);
			break;
		}
		}	
	}

	@Override
	public int GetReaderVersion()
	{
		return READER_VERSION;
	}

	@Override
	public void HideSplashScreen()
	{
	}

	@Override
	public void Initialize()
	{
	}

	@Override
	public boolean ShowSplashScreen()
	{
		return false;
	}

	@Override
	public void Run()
	{
	}

	@Override
	public void LaunchEpocratesUri(String launchmode, String target)
	{
	}

	@Override
	public void LaunchHttpUrl(String url)
	{
	}

	@Override
	public void LaunchPreviousBook(String bookCreator)
	{
	}

	@Override
	public void LaunchVreaderUri(String book, String docref)
	{
	}

	@Override
	public int get_time_in_seconds()
	{
		// Always reports zero seconds.
		return 0;
	}
}

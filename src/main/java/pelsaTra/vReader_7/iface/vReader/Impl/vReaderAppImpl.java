/*
 * Platform side of the reader app: shows documents, screens, info, error messages and the splash
 * screen, launches reader and other URIs, HTTP URLs and a previous book, and reports the reader
 * version and the time in seconds, with Initialize and Run as entry points.
 */
package pelsaTra.vReader_7.iface.vReader.Impl;

import pelsaTra.vReader_7.iface.vReader.DocumentId;
import pelsaTra.vReader_7.iface.vReader.vReaderApp;

public interface vReaderAppImpl {
	void DisplayDocument(DocumentId documentId);
	void DisplayErrorMessage(vReaderApp.ErrorId errorId, String xRef, String AServerErrorId, String UIErrorId);
	void DisplayInfo(vReaderApp.InfoTypes type);
	void DisplayScreen(vReaderApp.ScreenTypes NewScreen);
	int GetReaderVersion();
	void HideSplashScreen();
	void Initialize();
	void LaunchEpocratesUri(String uri, String GoAfterwards);
	void LaunchHttpUrl(String URL);
	void LaunchPreviousBook(String bookCreator);
	void LaunchVreaderUri(String uriTokens, String GoAfterwards);
	void Run();
	boolean ShowSplashScreen();
	int get_time_in_seconds();
}

/*
 * Handles a click by building the path of the issue's downloaded PDF from the uid stored in the
 * view's tag.
 */
package jReader.listeners;

import android.view.View;

import jReader.bll.Constants;

import java.io.File;

public class OpenButtonListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {

		File file = new File(Constants.getPDFFolder().getPath()+"/"+v.getTag().toString()+"/document.pdf");
		
	}
}

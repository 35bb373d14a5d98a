/*
 * Builds one list row per issue up front and returns those same rows for the life of the adapter,
 * ignoring convertView. Each row shows an issue's date, cover, title and description, and carries
 * the issue as its tag. Its download button is tagged with the issue ID and download size. getView
 * checks the issue's document.pdf on disk on every call to decide whether that button shows.
 */
package jReader.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import jReader.bll.Constants;
import jReader.issue.JRIssue;
import jReader.listeners.DownloadButtonListener;
import jReader.listeners.Pair;

import java.io.File;
import java.util.ArrayList;

import zalnorix.cpha.activity.R;

public class JRListAdapter extends BaseAdapter implements ListAdapter {
		
		View[] views;
		
		
		public JRListAdapter (ArrayList<JRIssue> objects, Context mContext) {
			
			if(objects != null){
				// A null list takes the else branch: an empty array and a count of zero.
				views = new View[objects.size()];
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// One listener instance serves every row and tells the rows apart by the button's
				// tag.
				DownloadButtonListener downloadButtonListener = new DownloadButtonListener();
				
				for (int i = 0; i < views.length; i++) {
					views[i] = new View(mContext);
					views[i] = inflater.inflate(R.layout.jreader_list_item, null, false);
					
					TextView date = (TextView) views[i].findViewById(R.id.header);
					ImageView cover = (ImageView) views[i].findViewById(R.id.cover);
					TextView title = (TextView) views[i].findViewById(R.id.title);
					TextView description = (TextView) views[i].findViewById(R.id.description);
					ImageView downloadButton = (ImageView) views[i].findViewById(R.id.downloadButton);
					
					// Every cover is decoded from file, in order, while the adapter is being
					// built.
					cover.setImageBitmap(BitmapFactory.decodeFile(objects.get(i).getCover().getPath()));
					title.setText(objects.get(i).getTitle());
					description.setText(objects.get(i).getDescription());

					date.setText(objects.get(i).getDate().toLocaleString());
					
					downloadButton.setOnClickListener(downloadButtonListener);
					// The download listener gets the issue ID and download size through this tag.
					downloadButton.setTag(new Pair(objects.get(i).getUniqueid(),objects.get(i).getDownloadSize()));
					
					// getView reads this issue tag back here, and so does the row click handler in
					// JReaderActivity.
					views[i].setTag(objects.get(i));
				}
			}
			else {
				views = new View[0];
			}
		}

		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			JRIssue issue = (JRIssue)views[position].getTag();
			String pathToComponent = Constants.getPDFFolder().getAbsolutePath() + "/" + issue.getUniqueid();
			View downloadButton = ((View) views[position].findViewById(R.id.downloadButton));
			
			File pdf = new File(pathToComponent+"/document.pdf");
			// A non-empty file hides the button. A zero-length file is deleted and the button
			// shown, so it counts as not downloaded. A missing file shows the button.
			if(pdf.exists()) {
				if(pdf.length() > 0){ 
					downloadButton.setVisibility(View.GONE);
				}
				else {
					pdf.delete();
					downloadButton.setVisibility(View.VISIBLE);
				}
			}
			else {
				downloadButton.setVisibility(View.VISIBLE);
			}
			
			// The prebuilt view for this position is returned, so visibility set here stays on it.
			return views[position];
		}

		
		
		

	}

/*
 * Lists the log files returned by CrashManager and lets the user read or share each one. A
 * placeholder view is visible only when the list is empty. In each row, the view button loads the
 * whole file into an overlay text field and the send button offers the file to other apps. The
 * back key first hides an open log and only then leaves the activity.
 */
package com.alterel.base.crash;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class LogActivity extends Activity {
	
	ListView listView = null;
	
	EditText logText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CrashRes.layout.main);
		
		// logFiles has to be assigned before the adapter below is attached, because every adapter
		// method reads it.
		logFiles = CrashManager.getInstance().getLogFiles();
		if( logFiles.length > 0 )
			findViewById(CrashRes.id.nodata).setVisibility(View.GONE);
		else
			findViewById(CrashRes.id.nodata).setVisibility(View.VISIBLE);
		
		listView = findViewById(CrashRes.id.loglist);
		logText = findViewById(CrashRes.id.log_text);
		
		listView.setAdapter( new BaseAdapter(){

			@Override
			public int getCount() {
				return logFiles.length;
			}

			@Override
			public Object getItem(int pos) {
				return logFiles[pos];
			}

			@Override
			public long getItemId(int pos) {
				return pos;
			}

			@Override
			public View getView(final int pos, View view, ViewGroup parent) {
				
				// Rows are recycled, and the listeners are set again on each call so they refer to
				// the current position.
				if( view == null )
					view = LayoutInflater.from(getApplicationContext()).inflate(CrashRes.layout.item, null);
				
				view.findViewById(CrashRes.id.bt_item).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						File f = logFiles[pos];
						try {
							// Reads line by line and appends a newline after each line, so the
							// shown text ends with one trailing newline.
							FileReader fr = new FileReader( f);
							
							BufferedReader br = new BufferedReader(fr);
							String line = null;
							StringBuilder sb = new StringBuilder();
							while( true ) {
								line = br.readLine();
								if( line == null )
									break;
								sb.append(line);
								sb.append("\n");
							}
							br.close();
							
							logText.setText(sb.toString());
					
						} catch (FileNotFoundException e) {
                           e.printStackTrace();
							logText.setText(e.toString());
						} catch (IOException e) {
							e.printStackTrace();
							logText.setText(e.toString());
						}
						
						// This runs even if reading failed, and then the error is shown in place
						// of the log.
						logText.setVisibility(View.VISIBLE);
					}});
				view.findViewById(CrashRes.id.bt_send).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						File f = logFiles[pos];
				        // Shares a file Uri with a wildcard type and lets the user pick the target
				        // app from a chooser.
				        Intent intent = new Intent(Intent.ACTION_SEND);
				        intent.putExtra(Intent.EXTRA_STREAM,
				                Uri.fromFile(f));
				        intent.setType("*/*");
				        startActivity(Intent.createChooser(intent, "Share"));
					}});
				
				// A name is split at its first underscore only when more than four characters come
				// before it: crashlog_main.txt gives title crashlog and detail main.txt, while
				// a_b.txt or a name with no underscore (index -1) is shown whole as the title.
				int index = logFiles[pos].getName().indexOf("_");
				if( index > 4 )
				{
					((TextView)view.findViewById(CrashRes.id.title)).setText( logFiles[pos].getName().substring(0, index) );
					((TextView)view.findViewById(CrashRes.id.des)).setText( logFiles[pos].getName().substring(index+1));
				}
				else
				{
					((TextView)view.findViewById(CrashRes.id.title)).setText( logFiles[pos].getName() );
					((TextView)view.findViewById(CrashRes.id.des)).setText( null );
				}
				return view;
			}});
	}
	
	@Override
	public void onBackPressed() {
		// The first back press only closes the log overlay, and a second press leaves.
		if( logText.getVisibility() == View.VISIBLE )
		{
			logText.setVisibility(View.GONE);
			return;
		}
		
		super.onBackPressed();
		finish();
	}


	/**
	 * Filled once in onCreate, so files that change while the screen is open are not picked up.
	 */
	File[] logFiles = null;
}

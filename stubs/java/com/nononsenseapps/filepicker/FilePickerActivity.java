// Stand-in for NoNonsense-FilePicker's FilePickerActivity (com.nononsenseapps.filepicker), folder
// mode: lists the folders under the current one, starting at the intent's START_PATH; a row opens a
// folder, ".." goes up, "New folder" (when ALLOW_CREATE_DIR is set) makes one, and OK returns the
// current folder as a file Uri in the result's data (read back with Utils).
package com.nononsenseapps.filepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds its own layout in code and lists only folders, whatever mode or multiple-selection extras
 * the caller sends, unlike the library's FilePickerActivity, which can also list and return files.
 * Only START_PATH and ALLOW_CREATE_DIR are read from the intent.
 */
public class FilePickerActivity extends Activity {
	private static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";
	private static final String EXTRA_ALLOW_CREATE_DIR = "nononsense.intent.ALLOW_CREATE_DIR";
	private static final String UP = "..";

	private File current;
	private TextView pathView;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String startPath = getIntent().getStringExtra(EXTRA_START_PATH);
		current = startPath != null && new File(startPath).isDirectory() ? new File(startPath)
				: Environment.getExternalStorageDirectory();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		pathView = new TextView(this);
		root.addView(pathView);

		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = adapter.getItem(position);
				show(UP.equals(name) ? current.getParentFile() : new File(current, name));
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		if (getIntent().getBooleanExtra(EXTRA_ALLOW_CREATE_DIR, false)) {
			buttons.addView(button("New folder", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					askNewFolder();
				}
			}));
		}
		buttons.addView(button(getString(android.R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}));
		buttons.addView(button(getString(android.R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().setData(Uri.fromFile(current)));
				finish();
			}
		}));
		root.addView(buttons);
		setContentView(root);
		show(current);
	}

	private Button button(String text, View.OnClickListener onClick) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(onClick);
		return button;
	}

	private void show(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		current = dir;
		pathView.setText(dir.getPath());
		List<String> names = new ArrayList<String>();
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					names.add(child.getName());
				}
			}
		}
		Collections.sort(names);
		if (dir.getParentFile() != null) {
			names.add(0, UP);
		}
		adapter.clear();
		adapter.addAll(names);
	}

	private void askNewFolder() {
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle("New folder")
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = input.getText().toString().trim();
						if (name.length() > 0 && new File(current, name).mkdirs()) {
							show(new File(current, name));
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}

/*
 * Shows the document outline as a list and returns the chosen entry's page as the activity result.
 * Items and the saved scroll position come from the shared OutlineActivityData object.
 */
package com.netease.pdf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.netease.pris.book.formats.pdf.OutlineItem;
import com.youdao.dict.R;

public class OutlineActivity extends Activity {
	OutlineItem mItems[];
      private Button continueReadButton;
      private ListView lv;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.pdf_outline);

		lv = (ListView) findViewById(R.id.outlineList);
        continueReadButton = (Button)findViewById(R.id.pdf_continue);
        continueReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		// Items are read from the shared data holder rather than from the intent, so they must be
		// stored there before this activity starts.
		mItems = OutlineActivityData.get().items;
		OutlineAdapter adapter = new OutlineAdapter(getLayoutInflater(), mItems);

		lv.setAdapter(adapter);
          lv.setSelection(OutlineActivityData.get().position);
          lv.setDividerHeight(0);
		
		// -1 is the result when the user leaves through the continue button or back, meaning no
		// page was chosen.
		setResult(-1);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
				// Saving the first visible row lets the next opening restore the scroll through
				// setSelection.
				OutlineActivityData.get().position = adapterView.getFirstVisiblePosition();

				// The result code carries the selected entry's page number.
				setResult(mItems[position].page);
				finish();
			}
		});
	}
}

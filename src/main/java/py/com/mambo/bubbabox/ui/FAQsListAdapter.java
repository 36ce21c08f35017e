/*
 * Builds a collapsible FAQ list from a JSONArray of objects with "id", "pregunta" and "respuesta".
 * Each row shows the question as a button, and clicking it shows or hides the answer, swaps the
 * arrow between ▼ and ▲, and switches both the button and the arrow between an open color and a
 * closed color. The open or closed state lives only in the row's views.
 */
package py.com.mambo.bubbabox.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.bubbabox.R;

public class FAQsListAdapter extends BaseAdapter {
    JSONArray faqsJSONArray;
    Context mContext;

    public FAQsListAdapter(Context context, JSONArray array) {
        mContext = context;
        faqsJSONArray = array;
    }

    @Override
    public int getCount() {
        return faqsJSONArray.length();
    }

    @Override
    public Object getItem(int i) {
        try {
            return faqsJSONArray.get(i);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null when the index can't be read, for example when it is out of range.
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // Stays 0 when the item has no readable "id", so such rows share id 0.
        int id = 0;
        try {
            id = ((JSONObject) faqsJSONArray.get(i)).getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A new row is inflated on each call, so a row rebuilt while scrolling starts again in the
        // state set by the faq_row layout.
        LinearLayout faqRow = (LinearLayout) inflater.inflate(R.layout.faq_row, null);
        try {
            JSONObject itemJSONObject = (JSONObject) faqsJSONArray.get(i);
            final TextView respuestaTextView = faqRow.findViewById(R.id.respuestaTextView);
            respuestaTextView.setText(itemJSONObject.getString("respuesta"));
            final TextView arrowTextView = faqRow.findViewById(R.id.arrowTextView);
            final Button button = faqRow.findViewById(R.id.preguntaButton);
            button.setText(itemJSONObject.getString("pregunta"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Button button = (Button) view;
                    // The first click expands the answer only if faq_row starts it as GONE. If it
                    // starts as VISIBLE or INVISIBLE, the first click hides it.
                    if (respuestaTextView.getVisibility() == View.GONE) {
                        respuestaTextView.setVisibility(View.VISIBLE);
                        button.setText(button.getText());
                        button.setTextColor(Color.parseColor("#009ede"));
                        // replace() changes only the arrow symbol and keeps any other text in the
                        // arrow view. "#009ede" marks the open state and "#956644" the closed one.
                        arrowTextView.setText(arrowTextView.getText().toString().replace("▼", "▲"));
                        arrowTextView.setTextColor(Color.parseColor("#009ede"));
                    } else {
                        respuestaTextView.setVisibility(View.GONE);
                        button.setText(button.getText());
                        button.setTextColor(Color.parseColor("#956644"));
                        arrowTextView.setText(arrowTextView.getText().toString().replace("▲", "▼"));
                        arrowTextView.setTextColor(Color.parseColor("#956644"));
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return faqRow;
    }
}

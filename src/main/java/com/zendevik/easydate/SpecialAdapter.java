/*
 * Puts a list of strings into row layouts for a list view. Each string goes into the row's
 * textViewList text view, and a recycled row is reused whenever the list view supplies one.
 */
package com.zendevik.easydate;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpecialAdapter extends ArrayAdapter<String> {
    private Context context;
    private List<String> list;

    SpecialAdapter(List<String> list, Context context) {
        super(context, R.layout.row, list);
        this.list = list;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A new row is inflated only when no recycled view was passed in. Passing null as the
        // parent means the layout root's own layout params are not applied.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                row = inflater.inflate(R.layout.row, null);
            }
        }
        TextView textView = row.findViewById(R.id.textViewList);
        textView.setText(list.get(position));
        // The list container is made transparent on every row bind.
        parent.setBackgroundColor(Color.TRANSPARENT);
        return row;
    }
}

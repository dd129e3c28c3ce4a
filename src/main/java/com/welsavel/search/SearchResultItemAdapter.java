/*
 * Binds a list of SearchResultItem objects to rows inflated from search_row for a list widget.
 * getView inflates a row only when no recycled view is given, keeps that row's child views in a
 * ViewHolder stored as the row's tag, and then fills every row from the item at its position.
 * Images load through the ImageLoader singleton, text fields are rendered from HTML, and optional
 * lines are hidden with GONE rather than left blank.
 */
package com.welsavel.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.esteelauder.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchResultItemAdapter  extends BaseAdapter {
    private List<SearchResultItem> data;

    private Context context;
    private LayoutInflater inflater = null;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Holds the most recently built or fetched holder; getView reads it back from the row's tag
     * before each bind, so its value between calls is not relied on.
     */
    private ViewHolder holder;

    public SearchResultItemAdapter(Context context, List<SearchResultItem> data) {
        super();
        this.context = context;
        this.data = data;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView subheading;
        TextView secondaryName;
        TextView colors;
    }

    public int getCount() {
        return data.size();
    }

    public SearchResultItem getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // The position itself serves as the id, so an id names the same item only while the list's
        // contents and order stay unchanged.
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        // A null convertView means no recycled row is available; only then is the layout inflated
        // and its children looked up, so findViewById runs once per row view rather than once per
        // bind.
        if (view == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.search_row, null);

            holder = new ViewHolder();

            holder.image = (ImageView) view.findViewById(R.id.search_row_image);
            holder.name = (TextView) view.findViewById(R.id.search_row_name_text);
            holder.subheading = (TextView) view.findViewById(R.id.search_row_subheading_text);
            holder.secondaryName = (TextView) view.findViewById(R.id.search_row_secondary_name_text);
            holder.colors = (TextView) view.findViewById(R.id.search_row_colors_text);

            view.setTag(holder);
        }

        SearchResultItem obj = getItem(position);
        if (obj != null) {
            final String name = obj.getName();
            final String subheading = obj.getSubheading();
            final String imageUrl = obj.getImageUrl();
            final String secondaryName = obj.getSecondaryName();
            final int colors = obj.getColorCount();

            // Read from the tag because a recycled convertView carries the holder that was created
            // when that view was first inflated.
            holder = (ViewHolder)view.getTag();
            imageLoader.displayImage(imageUrl, holder.image);
            holder.name.setText(Html.fromHtml(name));
            if (subheading != null && !subheading.equals("")){
                holder.subheading.setText(Html.fromHtml(subheading));
                holder.subheading.setVisibility(View.VISIBLE);
            }else{
                holder.subheading.setVisibility(View.GONE);
            }

            // The secondary name shows only when it is non-empty, differs from both the subheading
            // and the name, and doLanguagesMatch returns false; for example, a secondary name
            // equal to the name stays hidden.
            if (secondaryName == null || secondaryName.equals("") || secondaryName.equals(subheading) || secondaryName.equals(name) || EsteeLauderApplication.getInstance().doLanguagesMatch()) {
                holder.secondaryName.setVisibility(View.GONE);
            } else {
                holder.secondaryName.setText(Html.fromHtml(secondaryName));
                holder.secondaryName.setVisibility(View.VISIBLE);
            }

            // Zero colours hides the label, exactly one uses the singular string, and any other
            // count, such as 3, is formatted into el_search_x_colors.
            if(colors == 0){
                holder.colors.setVisibility(View.GONE);
            }else{
                if(colors == 1){
                    holder.colors.setText(Html.fromHtml(context.getString(R.string.el_search_1_color)));
                }else{
                    holder.colors.setText(Html.fromHtml(context.getString(R.string.el_search_x_colors, colors)));
                }
                holder.colors.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }
}

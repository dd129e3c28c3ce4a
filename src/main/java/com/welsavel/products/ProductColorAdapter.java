/*
 * Feeds a list of product colors to a spinner. The closed spinner uses the nav_dropdown layout and
 * the open list uses nav_dropdown_row; both are filled by getViewWithLayout with the color's name
 * and one solid swatch per comma-separated hex value. When the list has fewer than two entries,
 * the closed view hides its dropdown indicator. Recycled rows keep their child views in a
 * ViewHolder stored as the row's tag.
 */
package com.welsavel.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.welsavel.core.utils.Utils;
import com.welsavel.esteelauder.R;

import java.util.ArrayList;
import java.util.List;

public class ProductColorAdapter extends BaseAdapter implements SpinnerAdapter {

  static class ViewHolder {
    TextView             name;
    LinearLayout         swatchContainer;
  }
  
  private Context context;
  /**
   * Shared across calls and overwritten on every bind. It is reloaded from the row's tag before
   * use, so its earlier value does not matter.
   */
  private ViewHolder  holder;
  private List<Product.ProductColor> data;
  /**
   * Per adapter, so it holds no earlier activity, and reassigned each time a view is inflated.
   */
  private LayoutInflater inflater;
  
  public ProductColorAdapter(Context context, List<Product.ProductColor> data) {
    this.context = context;
    this.data    = data;
  }

  @Override
  public int getCount() {
      return data.size();
  }

  @Override
  public Product.ProductColor getItem(int position) {
    return data.get(position);
  }

  @Override
  public long getItemId(int position) {
      // Positions double as ids, since the adapter has no stable per-item id.
      return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
      View v = getViewWithLayout(position, convertView, parent, R.layout.nav_dropdown);
      
      /* Hide the Spinner indicator icon because there is only one option */
      if(getCount() < 2) {
        View indicator = v.findViewById(R.id.nav_dropdown_indicator);
        if( indicator != null) {
          indicator.setVisibility(View.GONE);
        }
      }
      return v;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
      return getViewWithLayout(position, convertView, parent,R.layout.nav_dropdown_row);
  }

  private View getViewWithLayout( int position, View convertView, ViewGroup parent, int layoutId) {
    View vi = convertView;
    // Inflates only when no recycled view is given, and attaches a fresh holder to the new row as
    // its tag.
    if(convertView == null){
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi = inflater.inflate(layoutId, null);
        holder = new ViewHolder();
        holder.swatchContainer = (LinearLayout)vi.findViewById(R.id.nav_dropdown_image_container);
        holder.name =  (TextView)vi.findViewById(R.id.nav_dropdown_text);
        vi.setTag(holder);
    }
    /*get instance data according to position*/
    Product.ProductColor instance = getItem(position);
    if (instance != null ) {
      /*get artifacts from object*/
      String imgUrl = instance.getSwatchUrl();
      String hex = instance.getHex();
      // Strips every # and splits on commas, so "#FF0000,#00FF00" becomes two values and produces
      // two swatches. A null hex would throw here.
      hex = hex.replace("#", "");
      String[] allHexs = hex.split(",");
      ArrayList<String> hexs = new ArrayList<String>();
      for (String color : allHexs) {
      	hexs.add(color);
      }
      String  name = instance.getName();

      /*set holder views to retrieved artifacts*/ 	
      holder =(ViewHolder) vi.getTag();            
      // The holder has just been reread from the tag because a recycled row carries its own.
      // Swatches are drawn only when a swatch URL exists, yet their colors come from the hex
      // values and the URL itself is never loaded. Old swatches are removed first so a recycled
      // row does not pile up extra color blocks.
      if (imgUrl != null ) {
	      /* styling up for displaying multiple colors */
	      holder.swatchContainer.removeAllViews();
	      for (String color : hexs) {
	      	ImageView view = new ImageView(context);
		      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
		      		context.getResources().getDimensionPixelSize(R.dimen.nav_dropdown_image_width),
		      		context.getResources().getDimensionPixelSize(R.dimen.nav_dropdown_image_height)
		      		);
		      view.setLayoutParams(params);
	      	// Each value reaches Utils.getColorValue without a leading #.
	      	int bgColor = Utils.getColorValue(color);
					view.setBackgroundColor(bgColor);
	      	holder.swatchContainer.addView(view);	
	      }
	      /*end styling*/	
	      holder.swatchContainer.setVisibility(View.VISIBLE);
      } else {
         holder.swatchContainer.setVisibility(View.GONE);
      }
      holder.name.setText(name);
    }
    return vi;
  }

}

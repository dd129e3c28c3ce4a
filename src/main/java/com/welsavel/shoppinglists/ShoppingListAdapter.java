/*
 * Binds ShoppingList objects to rows that show each list's name parsed as HTML. The fragment's
 * delete button toggles isInEditMode and then redraws the rows. While it is set, each row shows a
 * delete button that asks for confirmation. On confirmation the row has the fragment remove the
 * list and sends a delete request with the list's item ids and its own id. Row touches go through
 * a GestureDetector to this adapter's gesture callbacks.
 */
package com.welsavel.shoppinglists;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welsavel.core.tasks.AppTask;
import com.welsavel.core.tasks.GenericJsonAppTask;
import com.welsavel.core.utils.AndroidUtils;
import com.welsavel.esteelauder.R;
import com.welsavel.shoppinglists.messages.ShoppingListDeleteRequest;
import com.welsavel.shoppinglists.messages.ShoppingListDeleteResult;

import java.util.Iterator;
import java.util.List;

public class ShoppingListAdapter extends BaseAdapter implements GestureDetector.OnGestureListener, View.OnTouchListener {

	private List<ShoppingList> lists;
	/**
	 * Shared across getView calls and read back from the row's tag before use, so it points at the
	 * row being filled.
	 */
	private ViewHolder holder;
	private Context context;
	private GestureDetector gd;
	private SLManagerFragment fragment;
	/**
	 * Per adapter, so it holds no earlier activity, and reassigned on every inflate.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Read on each bind; the fragment sets it directly and then invalidates the list so the rows
	 * rebind.
	 */
	public boolean isInEditMode = false;
	
	public ShoppingListAdapter(final Context context, final SLManagerFragment fragment, final List<ShoppingList> lists) {
		this.context = context;
		this.fragment = fragment;
		this.lists = lists;
		// Passing this adapter as the listener routes every detected gesture to the callbacks
		// below.
		gd = new GestureDetector(this);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public ShoppingList getItem(final int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (view == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, since the ListView attaches the row itself.
			view = inflater.inflate(R.layout.shopping_lists_row, null);
			
			// Set only when a row is first inflated; recycled rows keep the listener they already
			// have.
			view.setOnTouchListener(this);
			
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.shopping_lists_row_name_text);
			holder.deleteButton = (ImageButton) view.findViewById(R.id.shopping_lists_row_delete_button);
			
			view.setTag(holder);
		}
		
		ShoppingList list = getItem(position);
				
		if (list != null) {
			final String name = list.getName();
			
			holder = (ViewHolder) view.getTag();
			holder.name.setText(Html.fromHtml(name));
			
			if (isInEditMode) {
				
				// Deletes every item of the list plus the list itself
				final DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
						// One id packet per item from getItems, whose category headers are left
						// out, plus one slot for the list itself. For example, two items in one
						// category give three packets.
						List<ShoppingListItem> slItems = getItem(position).getItems();
						for (Iterator<ShoppingListItem> it = slItems.iterator(); it.hasNext();) {
							if (it.next().displaySectionHeader()) it.remove();
						}
		                ShoppingListIdPacket items[] = new ShoppingListIdPacket[slItems.size()+1];
		                int i = 0;
		                for(i = 0; i < slItems.size(); i++) {
		                	items[i] = new ShoppingListIdPacket();
		                	items[i].setShoppingListId(slItems.get(i).getId());
		                }
		                // After the loop i equals the item count, so the list's own id fills the
		                // last slot.
		                items[i] = new ShoppingListIdPacket();
		                items[i].setShoppingListId(getItem(position).getId());
		                // The fragment drops the list from its cached map before the request is
		                // sent.
		                fragment.removeShoppingList(getItem(position).getName());
		                ShoppingListDeleteRequest req = new ShoppingListDeleteRequest();
						req.setShoppingListIds(items);
						
						GenericJsonAppTask jsonTask = new GenericJsonAppTask(context);
		                jsonTask.execute(new AppTask.Payload(new Object[] {
		                	new ShoppingListDeleteResult(req)
		                }));
	                }
	            };
				
				// Replaced on every bind, so a recycled row's button deletes the list that row now
				// shows.
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AndroidUtils.showConfirmationAlertDialog(context, null, context.getString(R.string.sl_delete_prompt), R.string.dialog_yes, R.string.dialog_no, posListener, null);
					}					
				});
				
				holder.deleteButton.setVisibility(View.VISIBLE);
			}
			else {
				// A recycled row can still carry a visible button from edit mode, so the button is
				// hidden explicitly.
				holder.deleteButton.setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		// Returning false reports the down as unhandled, so the detector does not mark the touch
		// as consumed.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		Toast toast = Toast.makeText(context, "I'm here", Toast.LENGTH_LONG);
		toast.show();
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		// The detector's result decides whether the row consumes the event.
		return gd.onTouchEvent(motionEvent);
	}

	static class ViewHolder {
		TextView name;
		ImageButton deleteButton;
	}
}

/*
 * Binds a list of Bus objects to ListView rows showing number, last stop and time. The list is
 * kept sorted by ascending time: setList and addItem re-sort it, and each sort notifies the view.
 * getList returns the live backing list, so changes made through it skip both sorting and
 * notification.
 */
package dlb.busstop.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dlb.busstop.R;
import dlb.busstop.data.Bus;
import dlb.busstop.data.BusStop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BusListViewAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * setList replaces this reference with the caller's own list, so the caller and the adapter
	 * share the list afterwards.
	 */
	private List<Bus> items = new ArrayList<Bus>();

	public BusListViewAdapter(Activity activity) {
		mLayoutInflater = activity.getLayoutInflater();
	}

	public List<Bus> getList() {
		return items;
	}

	public void setList(List<Bus> items) {
		this.items = items;
		sortByTime();
	}

	/**
	 * The current list is emptied in place, which also empties any list handed over through
	 * setList.
	 */
	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void addItem(Bus item) {
		items.add(item);
		sortByTime();
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	public void removeItem(BusStop item) {
		items.remove(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Bus getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id, so ids shift after any re-sort or removal.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list view supplies one, and a new row is inflated only
		// when convertView is null.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.layout_bus_list_item, parent, false);
		}

		Bus currentObj = items.get(position);

		TextView number = (TextView) convertView
				.findViewById(R.id.tvBusNumber);
		TextView lastStop = (TextView) convertView
				.findViewById(R.id.tvBusLastStop);
		TextView time = (TextView) convertView
				.findViewById(R.id.tvBusTime);

		number.setText(currentObj.getNumber());
		lastStop.setText(currentObj.getLastStop());
		time.setText(currentObj.getTime());

		return convertView;
	}

	public void sortByTime() {
		Comparator<Bus> comparator = new Comparator<Bus>() {
			@Override
			public int compare(Bus lhs, Bus rhs) {
				// Every Bus time must be a numeric string, or Integer.parseInt throws
				// NumberFormatException. Because times compare as numbers, "7" sorts before "12".
				int l = Integer.parseInt(lhs.getTime());
				int r = Integer.parseInt(rhs.getTime());
				return l == r ? 0 : l > r ? 1 : -1;
			}
		};
		Collections.sort(items, comparator);
		notifyDataSetChanged();
	}
	
	public void sortByNumber(final boolean ascending){
		Comparator<Bus> comparator = new Comparator<Bus>() {
			@Override
			public int compare(Bus lhs, Bus rhs) {
				int l = Integer.parseInt(lhs.getNumber());
				int r = Integer.parseInt(rhs.getNumber());
				// Ascending puts 3 before 10, descending puts 10 before 3, and equal numbers
				// compare as 0.
				return r == l ? 0 : ascending ? l > r ? 1 : -1 : r > l ? 1 : -1;
			}
		};
		Collections.sort(items, comparator);
		notifyDataSetChanged();
	}

}

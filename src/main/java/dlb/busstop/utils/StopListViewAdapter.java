/*
 * Binds BusStop objects to ListView rows showing a formatted distance, the stop's text and its
 * buses. The backing list is kept sorted by ascending distance: setList, addItem and both
 * removeItem methods re-sort it and then notify the view. The mutators are synchronized on the
 * adapter, and the Activity is kept for inflating rows and reading the unit strings.
 */
package dlb.busstop.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dlb.busstop.R;
import dlb.busstop.data.BusStop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StopListViewAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater mLayoutInflater;
	private List<BusStop> mItems = new ArrayList<BusStop>();

	public StopListViewAdapter(Activity activity) {
		mActivity = activity;
		mLayoutInflater = activity.getLayoutInflater();
	}

	public List<BusStop> getList() {
		return mItems;
	}

	public synchronized void setList(List<BusStop> items) {
		this.mItems = items;
		sortByDistance();
		notifyDataSetChanged();
	}

	public synchronized void clearItems() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public synchronized void addItem(BusStop item) {
		mItems.add(item);
		sortByDistance();
		notifyDataSetChanged();
	}

	public synchronized void removeItem(int position) {
		mItems.remove(position);
		sortByDistance();
		notifyDataSetChanged();
	}

	public synchronized void removeItem(BusStop item) {
		mItems.remove(item);
		sortByDistance();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public BusStop getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The stop's own id is the row id, so ids stay with their stops across re-sorting.
		return mItems.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.layout_bus_stop_list_item, parent, false);
		}

		TextView distance = (TextView) convertView
				.findViewById(R.id.tvDistance);
		TextView description = (TextView) convertView
				.findViewById(R.id.tvStopAddress);
		TextView buses = (TextView) convertView
				.findViewById(R.id.tvBuses);

		BusStop currentObj = mItems.get(position);

		distance.setText(calculateDistance(currentObj.getDistance()));
		// The address line comes from BusStop.toString.
		description.setText(currentObj.toString());
		buses.setText(currentObj.getBuses());

		return convertView;
	}

	/**
	 * Distances below 1.0 are shown as whole meters, truncated, so 0.4567 gives "456" and the M
	 * string. From 1.0 up they are shown with one decimal in the default locale, so 2.345 gives
	 * "2.3" and the Km string.
	 */
	public String calculateDistance(float distance) {
		String toBeReturned;

		if (distance < 1.0f) {
			int inMeters = (int) (distance * 1000f);
			toBeReturned = String.valueOf(inMeters)
					+ " "
					+ mActivity.getString(R.string.M);
		} else {
			toBeReturned = String.format("%.1f", distance)
					+ " "
					+ mActivity.getString(R.string.Km);
		}

		return toBeReturned;
	}

	/**
	 * Float.compare orders by ascending distance and handles NaN consistently. This method does
	 * not notify the view itself; every caller in this class calls notifyDataSetChanged right
	 * after it.
	 */
	public void sortByDistance() {
		Comparator<BusStop> comparator = new Comparator<BusStop>() {
			@Override
			public int compare(BusStop lhs, BusStop rhs) {
				return Float.compare(lhs.getDistance(), rhs.getDistance());
			}
		};
		Collections.sort(mItems, comparator);
	}
}

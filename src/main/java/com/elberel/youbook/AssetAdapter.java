/*
 * Binds a list of MetaAsset items to rows inflated from a caller-supplied layout, showing each
 * item's thumbnail and showing the lock icon only when the item is locked. Recycled row views keep
 * their child views in a Holder tag, so findViewById runs only when a row is first inflated.
 */
package com.elberel.youbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.elberel.youbook.model.MetaAsset;

import java.util.List;

/**
 * A custom asset adapter to display gallery items as locked or regular
 * 
 */
public class AssetAdapter extends ArrayAdapter<MetaAsset>
{
	private Context context;
	private List<MetaAsset> metaAssets;
	private int layout;

	/**
	 * textViewResourceId goes only to ArrayAdapter; getView ignores it and inflates layout
	 * instead, which must contain views with the ids thumbnail and lock.
	 */
	public AssetAdapter(Context context, int textViewResourceId, List<MetaAsset> metaAssets, int layout)
	{
		super(context, textViewResourceId, metaAssets);
		this.context = context;
		this.metaAssets = metaAssets;
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		Holder holder = null;

		if (convertView == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(layout, null);
			holder = new Holder();
			holder.thumbnailImageView = (ImageView) view.findViewById(R.id.thumbnail);
			holder.lock = (ImageView) view.findViewById(R.id.lock);
			view.setTag(holder);
		}
		else
		{
			holder = (Holder) view.getTag();
		}

		MetaAsset metaAsset = metaAssets.get(position);
		int thumbnailResourceId = metaAsset.getThumbnailResourceId();
		// GONE rather than INVISIBLE, so unlocked items also give up the space the lock would
		// take.
		int lockVisibility = metaAsset.isLocked() ? View.VISIBLE : View.GONE;

		holder.thumbnailImageView.setImageResource(thumbnailResourceId);
		holder.lock.setVisibility(lockVisibility);
		return view;
	}

	static class Holder
	{
		private ImageView thumbnailImageView;
		private ImageView lock;
	}
}

/*
 * Binds a list of Article objects to rows of a list view, each row showing the title, a thumbnail
 * fetched by an ImageResizLoader and a video marker. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, fills the shared fields, then calls hookSetView so a subclass
 * can bind more. The remaining setters pass their values straight to the single loader that every
 * row shares.
 */
package com.telbetia.phone.ui.widget.wheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbetia.android.R;
import com.telbetia.android.resource.Article;
import com.telbetia.phone.util.ImgCache.ImageResizLoader;

import java.util.List;

public class MediaEfficientAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ImageResizLoader imageWorker;
	/**
	 * Kept as the caller's list, not copied, so getCount and getItem always read its current
	 * contents.
	 */
	private List<? extends Article> artList;

	/**
	 * Holds the child views found once per inflated row, so a recycled row skips the findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		public TextView title;
		public TextView con;
		public ImageView img;
		public ImageView hasVideo;
		public Object mTag;

		public ViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.media_list_item_title);
			con = (TextView) view.findViewById(R.id.media_list_item_description);
			img = (ImageView) view.findViewById(R.id.media_list_item_img);
			hasVideo = (ImageView) view.findViewById(R.id.has_video);
		}

		public void setTag(Object tag) {
			mTag = tag;
		}
	}

	public MediaEfficientAdapter(Context context, List<? extends Article> artList) {

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Thumbnails are sized to the pixel values of the two dimension resources until
		// setImageSize changes them.
		imageWorker = new ImageResizLoader(context, context.getResources()
				.getDimensionPixelSize(R.dimen.image_media_thumbnail_width),
				context.getResources().getDimensionPixelSize(R.dimen.image_media_thumbnail_height));
		imageWorker.setLoadingImage(R.drawable.media_center_default);
		this.artList = artList;
	}

	@Override
	public int getCount() {
		return artList.size();
	}

	@Override
	public Article getItem(int position) {
		return artList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A new row is inflated with attachToRoot false because the list adds it itself; a
		// recycled row already carries its holder in the tag set below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.media_list_item, parent,
					false);
			viewHolder = new ViewHolder(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Article temp = getItem(position);
		viewHolder.title.setText(temp.getTitle());

		// The marker shows only when getHasVideo is exactly "1"; any other string hides it as
		// GONE, so it takes no layout space.
		int visible = temp.getHasVideo().equals("1") ? View.VISIBLE : View.GONE;
		viewHolder.hasVideo.setVisibility(visible);
		String imageUrl = temp.getImgUrl();
		// The URL is set as the tag before loadImage is called, so it is already on the view when
		// the loader receives it.
		viewHolder.img.setTag(imageUrl);
		imageWorker.loadImage(imageUrl, viewHolder.img);
		// Needed on the first inflate; a recycled row simply gets the same holder again.
		convertView.setTag(viewHolder);
		// Runs after the base fields are bound, so an override sees them and may overwrite them;
		// the default does nothing.
		hookSetView(viewHolder);
		
		return convertView;
	}
	
	protected void hookSetView(ViewHolder viewHolder){ }

	/**
	 * Sets the size for thumbnail images.
	 * 
	 * @param imageWidth
	 * @param imageHeight
	 */
	public void setImageSize(int imageWidth, int imageHeight) {
		imageWorker.setImageSize(imageWidth, imageHeight);
	}

	/**
	 * Sets the A temporary cover used while the main image loads.
	 * 
	 * @param resId
	 */
	public void setLoadingImage(int resId) {
		imageWorker.setLoadingImage(resId);
	}

	/**
	 * Passes the exit-tasks-early flag on to the image loader.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		imageWorker.setExitTasksEarly(exitTasksEarly);
	}
}

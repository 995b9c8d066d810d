/*
 * Adapts a caller-owned list of BizMessage records into chat-style list rows. getCount and getItem
 * read that list by position. getView reads each message's type string and picks one of four
 * layouts: biz card, text, picture or video. It fills the layout's views and records the message
 * kind, a url and an id in a new ViewHolder, which becomes the row's tag. Cover images come from
 * one of three sources: an http address passed to the shared AsyncImageDownload (shown now if a
 * bitmap is returned, or later through a callback), Util.loadThumbnail for other paths in types 4
 * and 2, or Drawable.createFromPath for type 5 and unknown types.
 */
package com.telbetia.android.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbetia.android.R;
import com.telbetia.phone.common.Util;
import com.telbetia.phone.util.ImgCache.AsyncImageDownload;

import java.text.SimpleDateFormat;
import java.util.List;

public class PushAdapter extends BaseAdapter{
    private LayoutInflater mInflater;

    /**
     * Stored by reference, not copied, so adds or removes the caller makes to this list show up in
     * getCount and getView; the caller must then call notifyDataSetChanged so the list widget asks
     * again.
     */
    private List<BizMessage> messages;

    /**
     * A single loader serves every http cover requested by any getView call of this adapter.
     */
    private AsyncImageDownload asyncImageLoader;

    public PushAdapter(Context context, List<BizMessage> messages){
        // Every row view is inflated with this inflater, taken from the context passed in.
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.messages = messages;

        asyncImageLoader = new AsyncImageDownload();
    }

    @Override
    public int getCount() {
        // The size is read from the shared list on each call; a null list passed to the
        // constructor fails here with a NullPointerException.
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so after an insert or removal above a row the same id names a
        // different message.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final BizMessage msg = messages.get(position);
        String type = msg.getMsgtype();
        // Both stamps parse createtime as epoch milliseconds in the device's default time zone; a
        // non-numeric value throws NumberFormatException before any view exists. The full stamp
        // fills the header line of every layout, while the month-day form is shown only in the biz
        // layouts' time field.
        String createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(Long.parseLong(msg.getCreatetime()));
        String date = new SimpleDateFormat("MM-dd")
                .format(Long.parseLong(msg.getCreatetime()));
        // Each holder belongs to exactly one row built in this call, so the image callbacks below
        // write into that row's own ImageView.
        final ViewHolder holder = new ViewHolder();

        // The checks go "4", "1", "2", "3", "5", then a fallback. Types 4, 5 and any unknown type
        // all record MESSAGE_BIZ and use the biz layout, so the holder's type cannot tell them
        // apart. A null msgtype throws here.
        if(type.equals("4")){
            holder.type = MessageType.MESSAGE_BIZ;
            convertView = mInflater.inflate(R.layout.chatting_item_biz, parent, false);
            holder.data = (TextView) convertView.findViewById(R.id.chatting_time_tv);
            holder.biz_title = (TextView) convertView.findViewById(R.id.title);
            holder.biz_time = (TextView) convertView.findViewById(R.id.time);
            holder.biz_cover = (ImageView) convertView.findViewById(R.id.cover);
            holder.biz_titleincover = (TextView) convertView.findViewById(R.id.title_textview_in_image);
            holder.biz_digest = (TextView) convertView.findViewById(R.id.digest);
            holder.biz_main = (LinearLayout) convertView.findViewById(R.id.topSlot);

            // The header is made visible explicitly in every branch before its text is set.
            holder.data.setVisibility(View.VISIBLE);
            holder.data.setText(createtime);

            holder.biz_title.setText(msg.getTitle());
            holder.biz_time.setText(date);

            String imgurl = msg.getCover();
            // startsWith("http") also accepts "https" addresses; any other value, including a
            // local path, takes the thumbnail branch.
            if(imgurl.startsWith("http")){
                // loadBitmap either returns a bitmap at once or returns null and later calls
                // imageLoaded. The callback shows the downloaded bitmap, or the empty-gallery
                // placeholder when the download yields null.
                Bitmap cachedImage = asyncImageLoader.loadBitmap(imgurl,
                        new AsyncImageDownload.ImageCallback() {
                            @Override
                            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                                if (holder.biz_cover != null) {
                                    if (imageDrawable != null){
                                        holder.biz_cover.setImageBitmap(imageDrawable);
                                    }else{
                                        holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
                                    }

                                }
                            }
                        });

                // The immediate result decides what is shown now: the placeholder stays until the
                // callback, if it fires, replaces it.
                if (cachedImage == null) {
                    holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
                } else {
                    holder.biz_cover.setImageBitmap(cachedImage);
                }
                holder.url = imgurl;
            }else{
                // On a null thumbnail the placeholder is shown and the image is also made
                // non-focusable; a successful load leaves focusability unchanged.
                Bitmap cachedImage = Util.loadThumbnail(msg.getCover(), 5);
                if(cachedImage == null){
                    holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
                    holder.biz_cover.setFocusable(false);
                }else {
                    holder.biz_cover.setImageBitmap(cachedImage);
                }
                holder.url = imgurl;
            }

            holder.biz_titleincover.setText(msg.getTitleincov());
            holder.biz_digest.setText(msg.getDigest());

            // This replaces the cover path stored above, so for type 4 the tag's url is the
            // message's own url. Only this branch and the two other biz branches set id.
            holder.url = msg.getUrl();
            holder.id = msg.getMsgid();

        }else if(type.equals("1")){
            // Type "1" is plain text: the time and sms_text are set, the digest supplies the
            // text, and url holds the number a tap calls back.
            holder.type = MessageType.MESSAGE_SMS;
            convertView = mInflater.inflate(R.layout.chatting_item_from, parent, false);

            holder.sms_text = (TextView) convertView.findViewById(R.id.chatting_content_itv);
            holder.data = (TextView) convertView.findViewById(R.id.chatting_time_tv);
            holder.data.setVisibility(View.VISIBLE);
            holder.data.setText(createtime);
            holder.sms_text.setText(msg.getDigest());
            holder.url = msg.getUrl();
        }else if(type.equals("2")){
            // The picture row loads its cover the same way as type 4, but into
            // chatting_content_iv. Its url stays the cover path, because nothing later in this
            // branch overwrites it.
            holder.type = MessageType.MESSAGE_IMG;
            convertView = mInflater.inflate(R.layout.chatting_item_from_picture, parent, false);

            holder.data = (TextView) convertView.findViewById(R.id.chatting_time_tv);
            holder.data.setVisibility(View.VISIBLE);
            holder.data.setText(createtime);

            holder.biz_cover = (ImageView) convertView.findViewById(R.id.chatting_content_iv);

            String imgurl = msg.getCover();
            if(imgurl.startsWith("http")){
                Bitmap cachedImage = asyncImageLoader.loadBitmap(imgurl,
                        new AsyncImageDownload.ImageCallback() {
                            @Override
                            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                                if (holder.biz_cover != null) {
                                    if (imageDrawable != null){
                                        holder.biz_cover.setImageBitmap(imageDrawable);
                                    }else{
                                        holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
                                    }
                                }
                            }
                        });

                if (cachedImage == null) {
                    holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
                } else {
                    holder.biz_cover.setImageBitmap(cachedImage);
                }
                holder.url = imgurl;
            }else{
                Bitmap cachedImage = Util.loadThumbnail(msg.getCover(), 5);
                if(cachedImage == null){
                    holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
                    holder.biz_cover.setFocusable(false);
                }else {
                    holder.biz_cover.setImageBitmap(cachedImage);
                }
                holder.url = imgurl;
            }
        }else  if(type.equals("3")){
            // The video row binds only the header and url; no image or body text is set here.
            holder.type = MessageType.MESSAGE_VOD;
            convertView = mInflater.inflate(R.layout.chatting_item_from_video, parent, false);

            holder.data = (TextView) convertView.findViewById(R.id.chatting_time_tv);
            holder.data.setVisibility(View.VISIBLE);
            holder.data.setText(createtime);

            holder.url = msg.getUrl();
        }else  if(type.equals("5")){
            // Type 5 builds the same biz card as type 4, but reads the cover only as a local file.
            holder.type = MessageType.MESSAGE_BIZ;
            convertView = mInflater.inflate(R.layout.chatting_item_biz, parent, false);
            holder.data = (TextView) convertView.findViewById(R.id.chatting_time_tv);
            holder.biz_title = (TextView) convertView.findViewById(R.id.title);
            holder.biz_time = (TextView) convertView.findViewById(R.id.time);
            holder.biz_cover = (ImageView) convertView.findViewById(R.id.cover);
            holder.biz_titleincover = (TextView) convertView.findViewById(R.id.title_textview_in_image);
            holder.biz_digest = (TextView) convertView.findViewById(R.id.digest);
            holder.biz_main = (LinearLayout) convertView.findViewById(R.id.topSlot);

            holder.data.setVisibility(View.VISIBLE);
            holder.data.setText(createtime);

            holder.biz_title.setText(msg.getTitle());
            holder.biz_time.setText(date);

            // Drawable.createFromPath returns null when the file cannot be decoded, which shows
            // the placeholder; an http address therefore never loads in this branch.
            Drawable cachedImage = Drawable.createFromPath(msg.getCover());
            if(cachedImage == null){
                holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
            }else {
                holder.biz_cover.setImageDrawable(cachedImage);
            }

            holder.biz_titleincover.setText(msg.getTitleincov());
            holder.biz_digest.setText(msg.getDigest());

            holder.url = msg.getUrl();
            holder.id = msg.getMsgid();

        }else{
            // Unknown types are drawn the same way as type 5, so an unexpected msgtype still
            // produces a biz card instead of an exception.
            holder.type = MessageType.MESSAGE_BIZ;
            convertView = mInflater.inflate(R.layout.chatting_item_biz, parent, false);
            holder.data = (TextView) convertView.findViewById(R.id.chatting_time_tv);
            holder.biz_title = (TextView) convertView.findViewById(R.id.title);
            holder.biz_time = (TextView) convertView.findViewById(R.id.time);
            holder.biz_cover = (ImageView) convertView.findViewById(R.id.cover);
            holder.biz_titleincover = (TextView) convertView.findViewById(R.id.title_textview_in_image);
            holder.biz_digest = (TextView) convertView.findViewById(R.id.digest);
            holder.biz_main = (LinearLayout) convertView.findViewById(R.id.topSlot);

            holder.data.setVisibility(View.VISIBLE);
            holder.data.setText(createtime);

            holder.biz_title.setText(msg.getTitle());
            holder.biz_time.setText(date);

            Drawable cachedImage = Drawable.createFromPath(msg.getCover());
            if(cachedImage == null){
                holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
            }else {
                holder.biz_cover.setImageDrawable(cachedImage);
            }

            holder.biz_titleincover.setText(msg.getTitleincov());
            holder.biz_digest.setText(msg.getDigest());
            holder.url = msg.getUrl();
            holder.id = msg.getMsgid();

        }

        // The tag is how the row's type, url and id travel with the returned view.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Which fields are set depends on the branch taken; the rest stay null. sms_text is set only
     * for type 1. title, time, digest and main are set only for the biz branches. The cover is set
     * for the biz branches and type 2. id is set only for the biz branches.
     */
    public static class ViewHolder {
        /**
         * Holds one of the MessageType values assigned in getView; it records the layout chosen,
         * not the raw msgtype.
         */
        String type;

        //图文消息属性
        TextView biz_title;

        TextView biz_time;

        ImageView biz_cover;

        TextView biz_titleincover;

        TextView biz_digest;

        LinearLayout biz_main;

        //文本消息属性
        TextView sms_text;

        //公用部分
        TextView data;

        /**
         * Holds the message url for types 4, 1, 3, 5 and the fallback, but the cover path for type
         * 2.
         */
        String url;

        /**
         * Holds the message id; it is null for types 1, 2 and 3.
         */
        String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public  String getUrl() {
            return url;
        }

        public  void setUrl(String url) {
            this.url = url;
        }

        /**
         * Returns the header time view, which getView sets for every message type.
         */
        public  TextView getData() {
            return data;
        }

        public  void setData(TextView data) {
            this.data = data;
        }

        public  TextView getSms_text() {
            return sms_text;
        }

        public  void setSms_text(TextView sms_text) {
            this.sms_text = sms_text;
        }

        public  TextView getBiz_title() {
            return biz_title;
        }

        public  void setBiz_title(TextView biz_title) {
            this.biz_title = biz_title;
        }

        public  TextView getBiz_time() {
            return biz_time;
        }

        public  void setBiz_time(TextView biz_time) {
            this.biz_time = biz_time;
        }

        public  ImageView getBiz_cover() {
            return biz_cover;
        }

        public  void setBiz_cover(ImageView biz_cover) {
            this.biz_cover = biz_cover;
        }

        public  TextView getBiz_titleincover() {
            return biz_titleincover;
        }

        public  void setBiz_titleincover(TextView biz_titleincover) {
            this.biz_titleincover = biz_titleincover;
        }

        public  TextView getBiz_digest() {
            return biz_digest;
        }

        public  void setBiz_digest(TextView biz_digest) {
            this.biz_digest = biz_digest;
        }

        public  LinearLayout getBiz_main() {
            return biz_main;
        }

        public  void setBiz_main(LinearLayout biz_main) {
            this.biz_main = biz_main;
        }

        public  String getType() {
            return type;
        }

        public  void setType(String type) {
            this.type = type;
        }

    }

}

/*
 * Builds and serves the clickable items for one side of an action bar. Each addPanel call inflates
 * an item view, sets its left margin, image and text, makes the adapter the click listener and
 * appends the item to a list. getView tags each item's content view with its position. onClick
 * reads that tag and passes the adapter's side and the position to the registered listener.
 */
package com.minofen.appbasemodule.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.minofen.appbasemodule.R;
import com.minofen.appbasemodule.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ActionBarPanel {
	
	/**
	 * Panel side
	 */
	public enum Side {
		LEFT,
		RIGHT
	}
	
	/**
	 * List adapter for panel
	 */
	public static class PanelAdapter extends BaseAdapter implements View.OnClickListener {

		/**
		 * Panel click listener
		 */
		public interface OnPanelClickListener {
			public void onPanelClick(Side side, PanelAdapter adapter, View view,  int position);
		}
		
		Context context;
		LayoutInflater inflater;
		/**
		 * Holds the inflated item roots in the order they were added, so an item's adapter
		 * position is its list index.
		 */
		List<ViewGroup> panels;
		OnPanelClickListener listener;
		Side side;
		
		/**
		 * Manage one side's panel list
		 * @param context
		 * @param side
		 */
		public PanelAdapter(Context context, Side side) {
			super();
			this.context = context;
			this.side = side;
			panels = new ArrayList<ViewGroup>();				
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Add a panel into the panel adapter 
		 * @param drawable
		 * @param text
		 */
		public void addPanel(Drawable drawable, String text, int textColor) {
			buildPanel(drawable, text, textColor);
		}
		
		public void addPanel(Drawable drawable, String text) {
			addPanel(drawable, text, Color.BLACK);
		}
		
		private void buildPanel(Drawable drawable, String text, int textColor){
			// With neither an image nor text, nothing is inflated or added, and the count stays
			// the same.
			if(drawable == null && text == null){
				return;
			}
			
			ViewGroup viewGroup = (ViewGroup)inflater.inflate(R.layout.action_bar_panel_item, null);
			
			final RelativeLayout contentLayout = (RelativeLayout)viewGroup.findViewById(R.id.panel_content); 
			// Only the first panel on the left side gets the side margin; all later panels and
			// every right-side panel get the centre margin. For example, three left panels get
			// side, centre and centre.
			if(getCount() == 0 && side == Side.LEFT){
				((RelativeLayout.LayoutParams)contentLayout.getLayoutParams()).leftMargin = 
						(int)context.getResources().getDimension(R.dimen.action_bar_panel_side_margin);
			}else{
				((RelativeLayout.LayoutParams)contentLayout.getLayoutParams()).leftMargin = 
						(int)context.getResources().getDimension(R.dimen.action_bar_panel_center_margin);
			}

			
			// This flag tracks only whether text was given; an image-only panel keeps the width
			// set by the layout.
			boolean visible = true;
			if(drawable != null){
				ImageView iv = (ImageView)viewGroup.findViewById(R.id.panel_image);
				iv.setImageDrawable(drawable);	
				iv.setVisibility(View.VISIBLE);
			} 
			
			if(text != null){
				TextView t = (TextView)viewGroup.findViewById(R.id.panel_descr);
				t.setText(text);
				t.setVisibility(View.VISIBLE);
                t.setTextColor(textColor);
			} else {
				visible = false;
			}
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
			if(visible){
				layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}

			// One adapter listens to all of its items, and onClick tells them apart by the
			// position tag set in getView.
			contentLayout.setOnClickListener(this);		
			panels.add(viewGroup);			
		}
		
		/**
		 * Change panel's visiblity
		 * @param index
		 * @param visible
		 */
		public void setPanelVisible(int index, boolean visible) {
			// Indexes at or past the current count are ignored.
			if(index >= getCount()){
				return;
			}
			
			((View)getItem(index)).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		
		public void setOnPanelClickListener(OnPanelClickListener listener) {
			this.listener = listener;
		}
		
		public OnPanelClickListener getOnPanelClickListener() {
			return listener;
		}

		@Override
		public int getCount() {
			return panels.size();
		}

		@Override
		public Object getItem(int position) {
			return panels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup viewGroup = panels.get(position);
			if(side == Side.RIGHT){
				// Both branches set the same tag; onClick depends on it, so the position reaches
				// the listener only after getView has run for that item.
				viewGroup.findViewById(R.id.panel_content).setTag(position);
			} else {
				viewGroup.findViewById(R.id.panel_content).setTag(position);
			}
			return viewGroup;
		}

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			Logger.log("pannel onclick = " + v);
			if(listener != null){
				// The tag is the Integer position stored by getView.
				Integer pos = (Integer)v.getTag();
				listener.onPanelClick(side, this, v, pos);
			}
		}		
	}
}

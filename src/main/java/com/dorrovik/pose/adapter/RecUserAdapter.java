/*
 * Backs a grid of recommended users, where each cell shows the user's head picture, name and a
 * check icon. getView inflates a cell or reuses a recycled one, and keeps its ViewHolder under one
 * view tag. It stores the cell's check state as a string under a second tag on the same view. A
 * click flips that tag and the icon's visibility, then reports the item's position to the
 * SelectCallback given at construction.
 */
package com.dorrovik.pose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.finalBitmap.FinalBitmap;
import com.dorrovik.pose.model.RecUser;

import java.util.ArrayList;

/**
 * 推荐用户列表，点击切换选中状态
 * 
 */
public class RecUserAdapter extends BaseAdapter 
{
	private Context context;
	private ArrayList<RecUser> userList;
	private FinalBitmap fb = null;
	private GridView gridview;
	private int rowNumber = 10;
	private int columnNum = 3;
	private SelectCallback selectCallback;
	
	private static class ViewHolder
	{
		private TextView name;
		private ImageView head_pic, icon_check;
	}
	
	public void setData(ArrayList<RecUser> list)
	{
		// Replaces the list reference only; the grid shows the new list once the caller asks it to
		// redraw, for example with notifyDataSetChanged.
		userList = list;
	}
	
	public RecUserAdapter(Context context, ArrayList<RecUser> list, GridView gridview, SelectCallback selectCallback) 
	{
		this.context = context;
		this.userList = list;
		this.gridview = gridview;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.image_empty);
		fb.configLoadfailImage(R.drawable.image_empty);
		// Integer division, so 10 users over 3 columns gives 3 and a partly filled last row is not
		// counted; it reads the list assigned just above.
		rowNumber = getCount()/columnNum;
		this.selectCallback = selectCallback;
	}

	@Override
	public int getCount() 
	{
		return userList != null ? userList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return userList != null ? userList.get(position) : null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.rec_user_list_item, null);
			
			holder.head_pic = (ImageView) convertView.findViewById(R.id.rec_head_pic);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.icon_check = (ImageView) convertView.findViewById(R.id.icon_check);
			// Keyed tags let the holder and the check marker share one view without overwriting
			// each other.
			convertView.setTag(R.id.convertview_tag_first, holder);
		}
		
		holder = (ViewHolder) convertView.getTag(R.id.convertview_tag_first);
		
		fb.display(holder.head_pic, userList.get(position).getHead_pic());
		holder.name.setText(userList.get(position).getName());
		// Every bind shows the item's own check state, whatever a recycled view held before.
		boolean checked = userList.get(position).getChecked();
		convertView.setTag(R.id.convertview_tag_second, checked ? "checked" : "");
		holder.icon_check.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
		convertView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Reads the marker set at bind time or by an earlier click; comparing against the
				// literal treats a null or empty tag as unchecked.
				if("checked".equals(v.getTag(R.id.convertview_tag_second)))
				{
					v.findViewById(R.id.icon_check).setVisibility(View.INVISIBLE);
					v.setTag(R.id.convertview_tag_second, "");
				}
				else
				{	
					v.findViewById(R.id.icon_check).setVisibility(View.VISIBLE);
					v.setTag(R.id.convertview_tag_second, "checked");
				}
				// position is the final captured at this bind, so it is the index this cell was
				// last bound to, even after recycling.
				selectCallback.onSelected(position);
			}
		});
		return convertView;
	}
	
	public interface SelectCallback
	{
		public void onSelected(int position);
	}
	
}

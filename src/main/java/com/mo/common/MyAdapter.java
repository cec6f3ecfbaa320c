/*
 * Binds a list of maps to list rows, one inflated layout per row, with parallel arrays pairing map
 * keys to view ids. getView sets each mapped view according to the runtime type of its value. It
 * tags every filled view and each listed button with the row position and layout, so one shared
 * click listener can tell which row was hit. removeItem changes the caller's list in place and
 * refreshes the view.
 */
package com.mo.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class MyAdapter extends BaseAdapter 
{
    private List<Map<String, Object>>mContentList;
    private Context mContext;
    private LayoutInflater mInflater;
    private int[] viewIdList;
    private String[] keyList;
    private int layoutId;
    private View.OnClickListener listener;
    private int[] buttonIdList;
    /**
     * from and to are read in step by index, so from needs at least as many entries as to; btnId
     * may be null or empty. The list is kept by reference.
     */
    public MyAdapter(Context c, List<Map<String, Object>>cList, 
    	      int resource, String[] from, int[] to,int[]btnId,View.OnClickListener l) 
    	{
    	    mContentList = cList;
    	    mContext = c;
    	    mInflater = (LayoutInflater) mContext.getSystemService(
    	      Context.LAYOUT_INFLATER_SERVICE);
    	    keyList = from;
    	    viewIdList = to;
    	    layoutId = resource;
    	    listener = l;
    	    buttonIdList = btnId;
    	}
    
	@Override
	public int getCount() 
	{
        return mContentList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mContentList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	public void removeItem(int position)
	{
		// This is the list passed to the constructor, so the caller sees the removal; an
		// out-of-range position throws from List.remove.
		mContentList.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// a fresh layout is inflated for every row
		View layout = mInflater.inflate(layoutId,null);
		
		MyTagClass tc = new MyTagClass();
		tc.postion = position;
		tc.mLayout = layout;
		if(buttonIdList != null && buttonIdList.length > 0 )
		{
			for(int i = 0; i < buttonIdList.length; i++)
			{
				// Each button id must exist in the layout, or findViewById returns null and setTag
				// throws.
				View button = layout.findViewById(buttonIdList[i]);
				button.setTag(tc);
				button.setOnClickListener(listener);
			}
		}
		
		Map<String, Object>appInfo = mContentList.get(position);
		if(appInfo != null)
		{
			for(int i = 0; i < viewIdList.length; i++)
			{
				String key = keyList[i];
				int id = viewIdList[i];
				if(appInfo.containsKey(key))	
				{
					Object v = appInfo.get(key);
					View iV = layout.findViewById(id);
					if(iV != null)
					{
						iV.setTag(tc);
						// Integers are taken as resource ids: a string for a TextView, an image
						// for an ImageView, a background for other view groups.
						if(v instanceof Integer)
						{
							if(iV instanceof TextView)
								((TextView)iV).setText((Integer)v);
							else if(iV instanceof ImageView)
								((ImageView)iV).setImageResource((Integer)v);
							else if(iV instanceof ViewGroup )
							    iV.setBackgroundResource((Integer)v);
						}
						else if(v instanceof String)
						{
							if(iV instanceof TextView)
							   ((TextView)iV).setText((String)v);
						}
						else if(v instanceof Drawable)
						{
							if(iV instanceof ImageView)
							   ((ImageView)iV).setImageDrawable((Drawable)v);
							else
								iV.setBackgroundDrawable((Drawable)v);
						}
					}
				}
			}
			return layout;
		}
		else
			return layout;
	}
	
	public class MyTagClass
	{
		public int postion;
		public View mLayout;
	}

}

/*
 * Binds a list of maps to rows like MyAdapter, but reuses recycled row views. String values go
 * into image views through the Universal Image Loader with MApp.imgOptions. A List of URLs is
 * spread over a grid of up to nine image views with consecutive ids. Every row reports itself
 * disabled, so the list ignores row clicks, while buttons still reach the shared listener through
 * their tags.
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

import com.mo.app.MApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class MyImageLoaderAdapter extends BaseAdapter 
{
    private List<Map<String,Object>>mContentList;
    private Context mContext;
    private LayoutInflater mInflater;
    private int[] viewIdList;
    private String[] keyList;
    private int layoutId;
    private View.OnClickListener listener;
    private int[] buttonIdList;
    public MyImageLoaderAdapter(Context c, List<Map<String,Object>>cList, 
    	      int resource, String[] from, int[] to,int[]btnId,View.OnClickListener l) 
    	{
    	    mContentList = cList;
    	    mContext = c;
    	    mInflater = (LayoutInflater) mContext.getSystemService(
    	      Context.LAYOUT_INFLATER_SERVICE);
    	    keyList = from;
    	    viewIdList = to;
    	    layoutId = resource;
    	  
    	    buttonIdList = btnId;
    	    listener = l;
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
	
	/**
	 * Returning false here and from isEnabled turns off row clicks and selection; only the buttons
	 * wired in getView respond.
	 */
	public boolean areAllItemsEnabled() 
	{
	    return false;
	}

    public boolean isEnabled(int position) 
    {
        return false;
    }
	
	public void removeItem(int position)
	{
		mContentList.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A recycled row keeps the previous row's content, so views whose key is missing from this
		// row's map still show the old data.
		View layout = convertView;
		if(convertView == null)
		{
			layout = mInflater.inflate(layoutId,null);
		}
		
		// Made fresh on each bind, so a recycled row's buttons carry the current position.
		MyTagClass tc = new MyTagClass();
		tc.postion = position;
		tc.mLayout = layout;
		if(buttonIdList != null && buttonIdList.length > 0 )
		{
			for(int i = 0; i < buttonIdList.length; i++)
			{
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
							else if(iV instanceof ImageView)
							{
								// Loads the URL asynchronously into the view with the app-wide
								// display options; no loading listener is passed.
								ImageLoader.getInstance().displayImage((String)v, (ImageView) iV, 
										MApp.imgOptions, null, null);
							}
						}
						else if(v instanceof Drawable)
						{
							if(iV instanceof ImageView)
							   ((ImageView)iV).setImageDrawable((Drawable)v);
							else
								iV.setBackgroundDrawable((Drawable)v);
						}
						else if( v instanceof List<?> )
						{
							if(iV instanceof ImageView)
							{
								// picture grid: image views use consecutive ids starting at id
								List<String> picUrls = (List<String>) v;
								// j runs on through all three loops, so shown images come first,
								// then placeholders, then hidden slots up to index 8. Example:
								// five URLs show id to id+4, 5 % 3 = 2 makes id+5 invisible, and
								// id+6 to id+8 are gone. The layout must hold ImageViews at id
								// through id+8, so at most nine URLs fit.
								int j = 0;
								for( ; j < picUrls.size(); j++)
								{
								  ImageView  iv = (ImageView) layout.findViewById(id + j);
								  // Visibility is set back every time because a recycled row may
								  // have hidden this slot.
								  iv.setVisibility(View.VISIBLE);
								  String tmp = picUrls.get(j);
								  ImageLoader.getInstance().displayImage(tmp, iv, 
											MApp.imgOptions, null, null);
								}
								
								// fill up the last row of three with invisible placeholders
								int rest = picUrls.size() % 3;
								if( rest != 0 )
								{
									for(int k = 0; k < 3 - rest; k++)
									{
										ImageView  iv = (ImageView) layout.findViewById(id + j);
										// INVISIBLE keeps the slot's space in the short row,
										// unlike GONE below.
										iv.setVisibility(View.INVISIBLE);
										j++;
									}
								}
								
								for(; j < 9; j++)
								{
									ImageView  iv = (ImageView) layout.findViewById(id + j);
									iv.setVisibility(View.GONE);
								}
							}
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

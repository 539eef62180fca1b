/*
 * Four-column grid of selectable tags, starting hidden with one preselected "全部" tag whose id is
 * SELECT_ALL. Tags go into GameTagAdapter, which keeps at most twelve and renders each as a
 * GameTagButton. A tap on a button makes that tag the only selected one, redraws the grid and
 * forwards the tag to the hosting context, which must therefore implement GameTagListener. addTag
 * and initTags do not redraw, so callers follow them with update(), as init does.
 */
package com.cyvolio.xlgameass.ctrl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class GameTagLayout extends GridView
{
	private static final String TAG = "GameTagLayout";
	private GameTagAdapter mAdapter;

	public static final String SELECT_ALL = "0";

	public GameTagLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public GameTagLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public GameTagLayout(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		boolean isActivity = context instanceof Activity;
		boolean impl = context instanceof GameTagListener;
		setNumColumns(4);
		setBackgroundColor(Color.rgb(241, 241, 241));
		mAdapter = new GameTagAdapter(getContext());
		setAdapter(mAdapter);
		// This is the boolean overload below, so the grid starts GONE rather than INVISIBLE and
		// takes no layout space until shown.
		setVisibility(false);
		initTags();
		update();
	}

	/**
	 * Clears the list and adds only the selected "all" tag. Any tags added earlier are lost until
	 * they are added again.
	 */
	public void initTags()
	{
		mAdapter.clear();
		GameTag gt = new GameTag(SELECT_ALL, "全部");
		gt.selected = true;
		addTag(gt);
	}
	
	public void addTag(GameTag tagBind)
	{
		mAdapter.add(tagBind);
	}

	public void update()
	{
		mAdapter.notifyDataSetChanged();
	}

	public void removeAllTags()
	{
		Log.i(TAG, "removeAllTags");
		mAdapter.clear();
		update();
	}

	public void setVisibility(boolean visibility)
	{
		Log.i(TAG, "setVisibility " + visibility);
		setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	public List<GameTag> getSelectedTagList()
	{
		List<GameTag> ret = new ArrayList<GameTag>();
		if (mAdapter != null)
		{
			ret = mAdapter.getSelectedTag();
		}
		return ret;
	}

	public void setSelected(String id)
	{
		if (mAdapter != null)
		{
			mAdapter.setSelected(id);
		}
	}

	public static class GameTagAdapter extends BaseAdapter
	{
		/**
		 * Counts the "all" tag too: after initTags, eleven more tags fit, and the twelfth extra
		 * tag is logged and dropped.
		 */
		private static final int MAX_TAG = 12;
		private List<GameTag> mTagList = new ArrayList<GameTag>();
		private Context mCtx;

		public GameTagAdapter(Context ctx)
		{
			this.mCtx = ctx;
		}

		public void clear()
		{
			mTagList.clear();
		}

		public void add(GameTag gt)
		{
			if (getCount() < MAX_TAG)
			{
				mTagList.add(gt);
			}
			else
			{
				Log.e(TAG, "Tag count reached the limit, current tag = " + gt);
			}
		}
		
		@Override
		public int getCount()
		{
			return mTagList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		/**
		 * The click listener is attached only when a new button is created. A recycled button
		 * keeps its listener, and the tag it reports is whichever one setGameTag bound last.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			GameTagButton gtb;
			if (convertView == null)
			{
				gtb = new GameTagButton(mCtx);
				gtb.setGameTagListener(new GameTagListener()
				{
					@Override
					public void onTagClick(GameTag tagBind)
					{
						// Selection is single: every tag is cleared before the tapped one is
						// marked, and the redraw updates the selected state of each button.
						setAllSelected(false);
						tagBind.selected = true;
						notifyDataSetChanged();
						if (mCtx != null)
						{
							// The cast throws ClassCastException if the context passed to the
							// adapter does not implement GameTagListener.
							GameTagListener gtl = (GameTagListener) mCtx;
							gtl.onTagClick(tagBind);
						}
					}
				});
			}
			else
			{
				gtb = (GameTagButton) convertView;
			}

			GameTag gt = mTagList.get(position);
			String id = gt.id;
			String name = gt.name;
			boolean selected = gt.selected;

			gtb.setGameTag(gt);
			return gtb;
		}

		public List<GameTag> getSelectedTag()
		{
			List<GameTag> selectedList = new ArrayList<GameTagLayout.GameTag>();
			for (int i = 0; i < mTagList.size(); i++)
			{
				GameTag gt = mTagList.get(i);
				if (gt.selected)
				{
					selectedList.add(gt);
				}
			}
			return selectedList;
		}

		/**
		 * Marks every tag whose id equals the given one and clears the rest, so duplicate ids all
		 * end up selected and an unknown id leaves nothing selected. A tag with a null id throws
		 * here.
		 */
		public void setSelected(String id)
		{
			for (int i = 0; i < mTagList.size(); i++)
			{
				GameTag gt = mTagList.get(i);
				if (gt.id.equals(id))
				{
					gt.selected = true;
				}
				else
				{
					gt.selected = false;
				}
			}
			notifyDataSetChanged();
		}
		
		public void setAllSelected(boolean selected)
		{
			for (int i = 0; i < mTagList.size(); i++)
			{
				GameTag gt = mTagList.get(i);
				gt.selected = selected;
			}
		}
		
	}

	public static class GameTag
	{
		public GameTag()
		{
			
		}
		public GameTag(String id, String name)
		{
			this.id = id;
			this.name = name;
		}
		public String id;
		public String name;
		public boolean selected = false;
		
		@Override
		public String toString()
		{
			return "[ " + id + " ] " + name;
		}
	}

	public interface GameTagListener
	{
		void onTagClick(GameTag tagBind);
	}

	/**
	 * Single tag cell whose text view both shows the tag's name and selected state and reports
	 * taps to the listener set on it.
	 */
	public static class GameTagButton extends LinearLayout
	{
		private TextView mTvTagName;
		/**
		 * Starts as an empty tag, so a tap before setGameTag reports a tag with null id and name.
		 */
		private GameTag mGameTag = new GameTag();
		private GameTagListener mOnClickListener;

		public GameTagButton(Context context, AttributeSet attrs, int defStyleAttr)
		{
			super(context, attrs, defStyleAttr);
			init();
		}

		public GameTagButton(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			init();
		}

		public GameTagButton(Context context)
		{
			super(context);
			init();
		}

		private void init()
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.item_game_tag_button, this);

			mTvTagName = (TextView) findViewById(R.id.tagName);
			mTvTagName.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Log.i(TAG, "onClick " + mGameTag);
					if (mOnClickListener != null)
					{
						mOnClickListener.onTagClick(mGameTag);
					}
				}
			});
		}

		public void setGameTag(GameTag gt)
		{
			// A null tag is ignored, and the button keeps showing and reporting its previous tag.
			if (gt != null)
			{
				mGameTag = gt;
				mTvTagName.setText(gt.name);
				mTvTagName.setSelected(gt.selected);
			}
		}

		public void setGameTagListener(GameTagListener l)
		{
			this.mOnClickListener = l;
		}
	}
}

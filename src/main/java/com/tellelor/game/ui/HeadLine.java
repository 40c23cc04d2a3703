/*
 * A clickable clipping group for headline lines fetched from the server. The lines for each path
 * sit in a static LinesCache shared by every HeadLine with that path, and the cache counts as
 * stale 5 minutes after a reload is issued. Clicking opens the current line's url. Subclasses show
 * the lines through startAnimation.
 */
package com.tellelor.game.ui;

import com.tellelor.dic.Dic;
import com.tellelor.dic.DicNode;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class HeadLine extends ClipGroup implements Callback {

	/**
	 * Shared by all instances and keyed by path, so one fetch serves every headline with the same
	 * path.
	 */
	private static final Map<String, LinesCache> cache = new HashMap<String, HeadLine.LinesCache>();

	public static class Line {
		public String image;
		public String content;
		public String url;
	}

	public static class LinesCache {
		public String url;
		public ArrayList<Line> lines;
		public long expireTime;

		public synchronized void reload(final Callback callback) {
			// When offline, the reload is skipped and expireTime is left unchanged, so the next
			// construction tries again.
			if (GU.getConnectivityHelper() != null && !GU.getConnectivityHelper().isNetworkConnected()) {
				return;
			}
			try {
				GU.loadUrl(url, new ArgCallback<String>() {

					@Override
					public void call(String data) throws Exception {
						// With null data the lines and the callback are left untouched.
						if (data == null) {
							return;
						}
						Dic dic = new Dic(new StringReader(data));
						List<DicNode> lines = dic.getChildList();
						// Each reload builds a new list, which may be shorter than the old one;
						// HeadLineImpl wraps lineIndex to cope.
						LinesCache.this.lines = new ArrayList<HeadLine.Line>(lines.size());
						for (DicNode d : lines) {
							Line line = new Line();
							line.content = d.getString("content");
							line.url = d.getString("url");
							LinesCache.this.lines.add(line);
						}
						Collections.shuffle(LinesCache.this.lines);
						if (callback != null) {
							callback.call();
						}
					}
				});
				// 300000 ms after the request is issued, not after the data arrives, so a load
				// that returns null still counts as fresh until then.
				expireTime = System.currentTimeMillis() + 5 * 60 * 1000;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected final LinkedList<Line> immediateLines = new LinkedList<Line>();
	protected int lineIndex = 0;
	protected Line line;
	protected LinesCache linesCache;

	public HeadLine(final String path) {
		GU.addClickCallback(this, this);
		GU.submit(new Runnable() {
			@Override
			public void run() {
				// A new path fetches first and starts the animation only once lines arrive. A
				// cached path starts at once with whatever lines it has, and refreshes in the
				// background if stale.
				linesCache = cache.get(path);
				if (linesCache == null) {
					linesCache = new LinesCache();
					linesCache.url = GU.getServerHttpURL() + "/list_head_lines.jsp?p=" + path;
					cache.put(path, linesCache);
					linesCache.reload(new Callback() {
						@Override
						public void call() throws Exception {
							startAnimation();
						}
					});
				} else {
					if (linesCache.expireTime < System.currentTimeMillis()) {
						linesCache.reload(null);
					}
					// The labels are built on the render thread.
					GU.schedule(new Runnable() {
						@Override
						public void run() {
							startAnimation();
						}
					}, 0);
				}
			}
		});
	}

	@Override
	public void call() throws Exception {
		// line is null until a line is shown, and after startAnimation finds nothing to show.
		if (line == null) {
			return;
		}
		GU.openCustomizedURI(line.url);
	}

	protected abstract void startAnimation();
}

/*
 * Steps the app network list through loading by message code. 20002 runs the view as a Runnable on
 * a new thread; 20003 attaches a new AppNetAdapter over view.apps and then sends 20004, which
 * dismisses the loading dialog and sets needsReload; 20005 clears the adapter's items and starts
 * NetWorkService with the bundle's "target" string.
 */
package com.ixvono.free.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvono.free.core.NetWorkService;

import java.util.Collections;

class NetAppListHandler extends Handler {

	final NetAppListView view;

	NetAppListHandler(NetAppListView view) {
		super();
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (20002 == msg.what) {
			new Thread(view).start();
			return;
		}
		if (20003 == msg.what) {
			view.adapter = new AppNetAdapter(view.context, view, view.mode);
			view.adapter.setItems(view.apps);
			view.listView.setAdapter(view.adapter);
			view.adapter.notifyDataSetChanged();
			// Null and one-item lists both show the empty text; only lists of two or more apps are
			// sorted by AppUsageComparator and styled.
			if(view.apps == null){
				view.showEmptyText();
				view.handler.sendEmptyMessage(20004);
			}else if(view.apps!=null&&view.apps.size()==1){
				view.showEmptyText();
				view.handler.sendEmptyMessage(20004);
			}else {
				Collections.sort(view.apps, new AppUsageComparator(this));
				view.listView.setFadingEdgeLength(0);
				view.listView.setCacheColorHint(0);
				view.listView.setDividerHeight(0);
				view.handler.sendEmptyMessage(20004);
			}
			return;
		}
		if (20004 == msg.what) {
			if(view.loadingDialog != null){
				view.loadingDialog.dismiss();
			}
			view.needsReload = true;
			return;
		}
		if(20005 == msg.what){
			if(view.count == 0){
				
				return;
			}
			// With count 0, or with no adapter yet, 20005 does nothing.
			if(view.adapter != null){
				view.adapter.clearItems();
				Bundle bundle = msg.getData();
				String target = null;
				if(bundle != null){
					target = bundle.getString("target");
				}
				
				if(target != null){
					Intent intent = new Intent(view.context,NetWorkService.class);
					intent.putExtra("target", target);
					view.context.startService(intent);
				}
				return;
			}
		}
	}
}

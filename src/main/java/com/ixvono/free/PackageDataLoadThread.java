/*
 * Background thread that gives the activity new empty traffic and date lists and has it load
 * traffic data into them. It then posts 123323 so the handler shows the result on its own thread.
 */
package com.ixvono.free;

import java.util.ArrayList;

/**
 * 资源加载线程
 */
class PackageDataLoadThread extends Thread {

    final PackageDayHandler handler;
    
    /**
     * @param dayHandler 界面处理器
     */
    PackageDataLoadThread(PackageDayHandler dayHandler)  {
        handler = dayHandler;
    }
    
    /**
     * 加载流量数据并通知界面
     */
    @Override
    public void run() {
        handler.activity.trafficList = new ArrayList<>();
        handler.activity.dateList = new ArrayList<>();
        handler.activity.loadTrafficData();
        handler.activity.handler.sendEmptyMessage(123323);
    }
}

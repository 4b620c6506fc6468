/*
 * Builds the XML request body that reports ad view and click statistics. statDataXml wraps device
 * fields from the Register held by MainModuleInstance around the report fragment that
 * statXmlByList produces. statXmlByList keeps a record only when its tid's current count in one
 * MainModuleInstance map is at least the total in the other, groups the kept records by tid, and
 * writes one item per group. It also stores the kept records in ReportInfoInstance, so the caller
 * can delete exactly those records after a successful upload.
 */
package com.brivovio.mainmodule.android.reportInfoModule;

import com.brivovio.android.entity.Register;
import com.brivovio.android.entity.StatData;
import com.brivovio.mainmodule.android.MainModuleInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CountAdvStat {	
	
	/**
	 * A non-empty result always ends with the closing report and request tags, and an empty
	 * fragment yields "" instead.
	 */
	public String statDataXml(List statDatas){
		MainModuleInstance mainModuleInstance = MainModuleInstance.getInstance();
		Register register = mainModuleInstance.getRegister();
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
			.append("<request>")
			.append("<device><did>").append(register.getDrivesId()).append("</did><sec>")
			.append(register.getSec()).append("</sec></device>")
			.append("<report>");
		// The device header is already in the builder, but it is discarded when the fragment is
		// empty, so callers never get a request with an empty report.
		String response = statXmlByList(statDatas);
		if(response.equals("")) {
			return "";
		}else {
			xmlBuilder.append(response).append("</report>");
			xmlBuilder.append("</request>");
		}
		return xmlBuilder.toString();
	}
	
	public String statXmlByList(List<StatData> statDatas){
		StringBuilder statXmlBuilder = new StringBuilder();
		
		// Maps each tid to its kept records in input order; 100 is only an initial sizing hint.
		ConcurrentHashMap<String, List<StatData>> typeStatMap = 
			new ConcurrentHashMap<String, List<StatData>>(100);
		MainModuleInstance mainModuleInstance = MainModuleInstance.getInstance();
		
		//只保留当前统计数不小于任务总数的数据
		ConcurrentHashMap<String,Integer> taskCountMap = mainModuleInstance.getTaskCountMap();
		ConcurrentHashMap<String,Integer> taskStatMap = mainModuleInstance.getTaskStatMap();
		List<StatData> enableStatList = new ArrayList<StatData>();
		
		// If either count map is absent, nothing is grouped or stored, and the empty result makes
		// statDataXml return "".
		if(taskCountMap == null || taskStatMap == null) return "";
		for(StatData data:statDatas){
			// A tid missing from a map counts as 0 there. Missing from both gives 0 >= 0, so the
			// record is kept; a total of 3 with a current count of 2 drops it.
			int totalCount = 0;
			int currentCount = 0;
			if(taskCountMap.get(data.getTid())!= null){
				totalCount = taskCountMap.get(data.getTid()).intValue();
			}
			if(taskStatMap.get(data.getTid()) != null){
				currentCount = taskStatMap.get(data.getTid()).intValue();
			}
			if(currentCount >= totalCount){
				if(typeStatMap.get(data.getTid()) == null){
					List<StatData> tempStatDatas = new ArrayList<StatData>();
					tempStatDatas.add(data);
					enableStatList.add(data);
					typeStatMap.put(data.getTid(), tempStatDatas);
				}else{
					enableStatList.add(data);
					List<StatData> temp = typeStatMap.get(data.getTid());
					temp.add(data);
					typeStatMap.put(data.getTid(), temp);
				}
			}
		}
		
		// ConcurrentHashMap iteration order is not defined, so item order need not follow input
		// order.
		Iterator it = typeStatMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry pairs = (Map.Entry)it.next();
			List<StatData> temp = (List<StatData>)pairs.getValue();
			
			boolean isFirst = true;
			statXmlBuilder.append("<item>");
			
			//曝光数
			int viewCount = 0;
			//点击数
			int clickCount = 0;
			
			// View and click entries are buffered apart because their count elements must come
			// first but are known only after the loop.
			StringBuilder viewXmlBuilder = new StringBuilder();
			StringBuilder clickXmlBuilder = new StringBuilder();
			
			for(StatData data:temp){
				// Every group holds at least one record, so the tid and the opening view tag are
				// written exactly once per item.
				if(isFirst){
					statXmlBuilder.append("<tid>")
						.append(data.getTid())
						.append("</tid>");
					statXmlBuilder.append("<view>");
					isFirst = false;
				}
				//曝光
				viewXmlBuilder
					.append("<vitem>")
					.append("<showtype>").append(data.getShowType()).append("</showtype>")
					.append("<time>").append(data.getShowTime()).append("</time>")
					.append("</vitem>");
				viewCount += data.getShowCount();
				
				//点击
				if(data.getClickCount() != 0){
					clickXmlBuilder
						.append("<citem>")
						.append("<time>").append(data.getClickTime()).append("</time>")
						.append("<showtype>").append(data.getShowType()).append("</showtype>")
						.append("</citem>");
					clickCount += data.getClickCount();
				}
			}
			
			statXmlBuilder.append("<count>").append(viewCount).append("</count>");
			statXmlBuilder.append(viewXmlBuilder.toString()).append("</view>");
			
			// The click element is left out when no record in the group had a nonzero click count.
			if(!"".equals(clickXmlBuilder.toString())){
				statXmlBuilder.append("<click><ccount>").append(clickCount).append("</ccount>");
				statXmlBuilder.append(clickXmlBuilder.toString()).append("</click>");
 			}
			
			statXmlBuilder.append("</item>");
		}
		
		// The fragment is non-empty exactly when this list is, so a non-empty request always has
		// its records stored here.
		if(enableStatList.size() > 0){
			ReportInfoInstance reportInfoInstance = ReportInfoInstance.getInstance();
			reportInfoInstance.setStatDataList(enableStatList);
		}
		return statXmlBuilder.toString();
	}
}

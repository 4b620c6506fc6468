/*
 * Picks one embedded ad for a request and tracks how often each ad has been handed out.
 * getTaskByApp tries the ad lists held by MainModuleInstance in a fixed order and passes each list
 * to getTaskAdvByList. That method keeps ads whose show type equals the flag and which joinToList
 * still allows, and for flag 8 also those with a resource of the requested size. matchSizeNo finds
 * those resources and, as it does, fills the shared reshm field, which getTaskByApp reads to build
 * its result and then clears. Counts per tid live in the task stat map of MainModuleInstance,
 * seeded from the statdata table the first time a tid is checked.
 */
package com.brivovio.mainmodule.android.embeded.advModule;

import com.brivovio.android.entity.ResourceAdv;
import com.brivovio.android.entity.SizeNO;
import com.brivovio.android.entity.TaskAdv;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.szj.android.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class EmbededAdvModuleInstance {
	private static final String TAG = "embededAdvModule";
	private String tid;
	private String appid;
	private int showtype;
	private String title;
	private String content;
	/**
	 * Resource details keyed by task id, filled by matchSizeNo during size matching and read by
	 * getTaskByApp for flag 8, which then sets the field to null.
	 */
	private HashMap reshm;
	/**
	 * Both generators are seeded from the clock when the class loads; selfRand only draws the
	 * own-list rate and mRand only picks among ads of equal priority.
	 */
	private static final Random mRand = new Random(System.currentTimeMillis());
	private static final Random selfRand = new Random(System.currentTimeMillis());
	/**
	 * Created once when the class loads and returned by every getInstance call, so reshm is shared
	 * by all callers.
	 */
	private static EmbededAdvModuleInstance embededAdvInstance = new EmbededAdvModuleInstance();
	
	public static EmbededAdvModuleInstance getInstance(){
		return embededAdvInstance;
	}
	
	private EmbededAdvModuleInstance(){
		
	}

	/**
	 * @return the tid
	 */
	public String getTid() {
		return tid;
	}

	/**
	 * @param tid the tid to set
	 */
	public void setTid(String tid) {
		this.tid = tid;
	}

	/**
	 * @return the appid
	 */
	public String getAppid() {
		return appid;
	}

	/**
	 * @param appid the appid to set
	 */
	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * @return the showtype
	 */
	public int getShowtype() {
		return showtype;
	}

	/**
	 * @param showtype the showtype to set
	 */
	public void setShowtype(int showtype) {
		this.showtype = showtype;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/*
	 * 根据条件获取嵌入广告
	 */
	public HashMap getTaskByApp(int flag, int sizeNo) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		HashMap hm = new HashMap();
		List<TaskAdv> taskAdvTimer = instance.getTaskAdvTimer();
		List<TaskAdv> selfAdvList = instance.getSelfAdvList();
		List<TaskAdv> taskList = instance.getTaskAdvList();
		List<TaskAdv> thirdAdvList = instance.getThirdAdvList();
		
		try{
			int switchadrate = instance.getsdkconfigswitchadrate();
			if ((taskList != null && taskList.size() > 0) || (taskAdvTimer != null && taskAdvTimer.size() > 0) || 
					(selfAdvList != null && selfAdvList.size() > 0) || (thirdAdvList != null && thirdAdvList.size() > 0)) {
				TaskAdv ta = null;
				boolean matchAdvFlag = true;//取到广告标志
				//是否取自己广告
				if(switchadrate > 0 && selfAdvList != null && selfAdvList.size() > 0){
					// advRate is 0..99 and the test is <, so switchadrate 30 lets 30 of 100 draws
					// try the own list. Any value of 100 or more always tries it.
					int advRate = selfRand.nextInt(100);
					if(advRate < switchadrate){
						ta = this.getTaskAdvByList(selfAdvList, flag, sizeNo);					
						// An empty TaskAdv from getTaskAdvByList has no usable tid, so the search
						// moves on to the timer list.
						if(ta == null || ta.getTid()==null || "".equals(ta.getTid())){
							//未取到广告
							
						}else{
							//已取到广告
							matchAdvFlag = false;
						}
					}
				}
				
				//定时广告
				if(matchAdvFlag && taskAdvTimer != null && taskAdvTimer.size() > 0){
					// The timer ad is taken as is, but a flag 8 request first matches it (show type,
					// view count, size) as the other lists are, so that reshm holds its resource;
					// one that does not match leaves the request to the lists below.
					ta = flag == 8 ? this.getTaskAdvByList(taskAdvTimer, flag, sizeNo) : taskAdvTimer.get(0);
					matchAdvFlag = flag == 8 && ta.getTid() == null;
				}
				
				//取任务广告
				if(matchAdvFlag && taskList != null && taskList.size() > 0){
					ta = this.getTaskAdvByList(taskList, flag, sizeNo);					
					if(ta == null || ta.getTid()==null || "".equals(ta.getTid())){
						//未取到广告
						
					}else{
						//已取到广告
						matchAdvFlag = false;
					}
				}
				
				if(matchAdvFlag && thirdAdvList != null && thirdAdvList.size() > 0){
					ta = this.getTaskAdvByList(thirdAdvList, flag, sizeNo);					
					if(ta == null || ta.getTid()==null || "".equals(ta.getTid())){
						//未取到广告
						
					}else{
						//已取到广告
						matchAdvFlag = false;
					}
				}
				
				// A timer ad taken for a flag other than 8 is counted here as well, provided it
				// has a tid.
				if(ta != null && ta.getTid() != null){						
					if (flag == 8) {
						// This entry was stored under the same tid by matchSizeNo while the ad was
						// being size-matched.
						HashMap tm = (HashMap) reshm.get(ta.getTid());
						hm.put("resPath", tm.get("imagePath"));
						// showtime is in seconds, so 15 becomes 15000 ms.
						hm.put("time", ta.getShowtime() * 1000);
						hm.put("width", tm.get("width"));
						hm.put("height", tm.get("height"));
						hm.put("tid", ta.getTid());
						hm.put("showtype", ta.getShowType());
						
						// Clearing the field also drops the entries of ads that matched but were
						// not picked.
						reshm = null;
					}
					//获取已经被广告统计的次数
					ConcurrentHashMap taskStat = instance.getTaskStatMap();
					// A null map is replaced and stored back, so the count outlives this call.
					if(taskStat == null){
						taskStat = new ConcurrentHashMap(100);					
					}
					int count = 0;
					if(taskStat.get(ta.getTid()) != null){
						count = (Integer)taskStat.get(ta.getTid());
					}
					// Example: a tid counted twice before goes from 2 to 3, and joinToList
					// compares that number with the ad's view count.
					taskStat.put(ta.getTid(), count + 1);
					instance.setTaskStatMap(taskStat);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG,"getTaskByApp Exception:", ex);
		}
		
		return hm;
	}	
	
	//从广告列表中获取相应优先级的广告
	public TaskAdv getTaskAdvByList(List<TaskAdv> taskList, int flag, int sizeNo){
		TaskAdv picked = new TaskAdv();
		List<TaskAdv> list = new ArrayList<TaskAdv>();
		List<TaskAdv> topPriorityList = new ArrayList<TaskAdv>();
		
		for(TaskAdv taskAdv : taskList) {
			if (flag == 1) {
				if (taskAdv.getShowType() == 1) {
					if (joinToList(taskAdv.getTid(), taskAdv.getViewCount())) {
						list.add(taskAdv);
					}
				}
			} else if (flag == 2) {
				if (taskAdv.getShowType() == 2) {
					if (joinToList(taskAdv.getTid(), taskAdv.getViewCount())) {
						list.add(taskAdv);
					}
				}
			} else if (flag == 8) {
				if (taskAdv.getShowType() == 8) {
					if (joinToList(taskAdv.getTid(), taskAdv.getViewCount())) {
						boolean notMatched = true;
						// A known size constant first tries its fixed width and height. If no
						// resource is found, or sizeNo is not one of these constants, the database
						// SizeNO rows with that number supply the dimensions to try.
						switch (sizeNo) {
						case MainModuleInstance.AD_SIZE_468_60:
							if (matchSizeNo(468, 60,
									taskAdv.getTid())) {
								notMatched = false;
							}
							break;
						case MainModuleInstance.AD_SIZE_320_50:
							if (matchSizeNo(320, 50,
									taskAdv.getTid())) {
								notMatched = false;
							}
							break;
						case MainModuleInstance.AD_SIZE_480_320:
							if (matchSizeNo(480, 320,
									taskAdv.getTid())) {
								notMatched = false;
							}
							break;
						case MainModuleInstance.AD_SIZE_320_480:
							if (matchSizeNo(320, 480,
									taskAdv.getTid())) {
								notMatched = false;
							}
							break;
						case MainModuleInstance.AD_SIZE_240_320:
							if (matchSizeNo(240, 320,
									taskAdv.getTid())) {
								notMatched = false;
							}
							break;
						case MainModuleInstance.AD_SIZE_320_240:
							if (matchSizeNo(320, 240,
									taskAdv.getTid())) {
								notMatched = false;
							}
							break;
						case MainModuleInstance.AD_SIZE_480_800:
							if (matchSizeNo(480, 800,
									taskAdv.getTid())) {
								notMatched = false;
							}
							break;
						case MainModuleInstance.AD_SIZE_800_480:
							if (matchSizeNo(800, 480,
									taskAdv.getTid())) {
								notMatched = false;
							}
							break;
						case MainModuleInstance.AD_SIZE_1024_768:
							if (matchSizeNo(1024, 768,
									taskAdv.getTid())) {
								notMatched = false;
							}
							break;
						case MainModuleInstance.AD_SIZE_768_1024:
							if (matchSizeNo(768, 1024,
									taskAdv.getTid())) {
								notMatched = false;
							}
							break;
						case MainModuleInstance.AD_SIZE_240_38:
							if(matchSizeNo(240, 38, taskAdv.getTid())){
								notMatched = false;
							}	
							break;
						}
						if (notMatched) {
							DBModuleInstance dbInstance = DBModuleInstance
									.getInstance();
							List<SizeNO> sizeNOList = dbInstance.getAllSizeNO();
							if (sizeNOList != null && sizeNOList.size() > 0) {
								for (SizeNO sc : sizeNOList) {
									if (sc.getSizeno() == sizeNo) {
										if(matchSizeNo(sc.getWidth(), sc.getHeight(),
												taskAdv.getTid())){
											list.add(taskAdv);
										}
									}
								}
							}
						} else {
							list.add(taskAdv);
						}
					}
				}
			}
		}
								
		int pri = -100;
		// The order comes from TaskAdv's own compareTo. The loop gathers each ad sharing the first
		// ad's priority value and stops at the first lower value; for example, values 5, 5, 3 give
		// two candidates.
		Collections.sort(list);
		
		for(TaskAdv tv : list)
		{
			if(pri==-100)
			{
				topPriorityList.add(tv);
				pri = tv.getPriValue();
			}
			else if(pri==tv.getPriValue())
			{
				topPriorityList.add(tv);
			}
			else if(pri>tv.getPriValue()){
				break;
			}
		}
		
		if(topPriorityList.size()>0)
		{
		   // Each candidate has the same chance of being picked; a single candidate is always
		   // chosen.
		   int randomNumber = mRand.nextInt(topPriorityList.size());
	        picked = topPriorityList.get(randomNumber);
		}
		
		return picked;
	}
	
	//检查广告是否展示完
	public boolean joinToList(String tid, int totalCount){		
		boolean flag = true;
		MainModuleInstance instance = MainModuleInstance.getInstance();
		ConcurrentHashMap taskStat = instance.getTaskStatMap();
		if(taskStat == null){
			taskStat = new ConcurrentHashMap(100);					
		}
		int count;
		if(taskStat.get(tid) != null){
			count = (Integer)taskStat.get(tid);
		}else{
			// The first lookup for a tid counts its statdata rows; single quotes are doubled so
			// the tid stays a single SQL string literal.
			String countStatSql="select count(*) from statdata where tid='"+String.valueOf(tid).replace("'", "''")+"'";
			DBModuleInstance dbInstance = DBModuleInstance.getInstance();
			count = dbInstance.countData(countStatSql);
			// A zero count is not cached, so a tid with no rows is queried again on every call.
			if(count != 0){
				taskStat.put(tid, count);
				instance.setTaskStatMap(taskStat);			
			}
		}		
		
		if(count >= totalCount){
			flag = false;
		}
				
		return flag;
	}
	
	//真实尺寸获取广告
	public boolean matchSizeNo(int width, int height, String tid){
		boolean matched = false;
		// getTaskByApp sets reshm to null after each flag 8 pick, so the map is rebuilt here when
		// needed.
		if(reshm == null){
			reshm = new HashMap();
		}
		try{
			DBModuleInstance dbInstance = DBModuleInstance.getInstance();
			String selection="width=? and height=? and tid=?";
			String[] selectionValues={""+width,""+height,tid};
			List<ResourceAdv> res = dbInstance
					.loadResouceByLimit(selection, selectionValues);
			
			if (res != null && res.size() > 0) {
				ResourceAdv ra = res.get(0);
				HashMap tm = new HashMap();
				tm.put("imagePath", ra.getImagePath());
				tm.put("width", ra.getWidth());
				tm.put("height", ra.getHeight());
				matched = true;
				reshm.put(ra.getTaskId(), tm);				
			}
		}catch(Exception ex){
			Log.e(TAG,"error", ex);
		}
		return matched;
	}	
}

/*
 * Works through the queue of saved ad-request replies. For each file it parses the tasks and
 * resources, downloads and unpacks each resource's zip, stores the results, and then removes the
 * file and its queue row. startDownload only spawns a thread; the synchronized downloadAll keeps
 * passes from overlapping. A pass loads the queue after taking the lock, so it does not redo files
 * an earlier pass has finished.
 */
package com.brivovio.mainmodule.android.downloadModule;

import com.brivovio.android.entity.ResourceAdv;
import com.brivovio.android.entity.TaskAdv;
import com.brivovio.android.entity.XmlPath;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.connectionModule.ConnectionManager;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.mainmodule.android.utils.FileUtilsSD;
import com.brivovio.mainmodule.android.utils.ObjectUtils;
import com.brivovio.szj.android.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Downloads the resources of the task XML files that RequestAdv saved, on a background thread,
 * one file at a time, and queues their tasks and resources for the task handler.<br/>
 * The task XML (the server's reply to the ad request):
 * <pre>
 * &lt;response&gt;
 *   &lt;task&gt;
 *     &lt;tid/&gt;&lt;app_id/&gt;&lt;title/&gt;&lt;showtype/&gt;&lt;privalue/&gt;&lt;viewcount/&gt;
 *     &lt;stime/&gt;&lt;etime/&gt;&lt;pstime/&gt;&lt;petime/&gt;&lt;showtime/&gt;(秒)&lt;feetype/&gt;&lt;uid/&gt;&lt;applimit/&gt;
 *     &lt;resource&gt;(每个尺寸一个)
 *       &lt;url/&gt;&lt;clickurl/&gt;&lt;restype/&gt;&lt;width/&gt;&lt;height/&gt;&lt;animation/&gt;&lt;size/&gt;&lt;position/&gt;&lt;adtext/&gt;
 *     &lt;/resource&gt;
 *   &lt;/task&gt;
 * &lt;/response&gt;
 * </pre>
 * Each resource url gives a zip, unpacked into /data/data/&lt;package&gt;/adv/&lt;tid&gt;_&lt;width&gt;x&lt;height&gt;/;
 * an embedded ad's zip holds index.html and, optionally, msg.xml (title, content).
 */
public class DownloadModuleInstance {
	private static final String TAG = "downloadModule";
	private static DownloadModuleInstance instance = new DownloadModuleInstance();

	public static DownloadModuleInstance getInstance() {
		return instance;
	}

	public void startDownload() {
		new Thread(new Runnable() {
			public void run() {
				downloadAll();
			}
		}, "download_thread").start();
	}

	/**
	 * Synchronized so that two threads started close together run one after the other.
	 */
	private synchronized void downloadAll() {
		DBModuleInstance dbInstance = DBModuleInstance.getInstance();
		for (XmlPath xp : dbInstance.loadXmlPath()) {
			File xmlFile = new File(xp.getXmlPath());
			List<TaskAdv> tasks = new ArrayList<TaskAdv>();
			List<ResourceAdv> resources = new ArrayList<ResourceAdv>();
			// A file that fails keeps its row and is tried again by the next download.
			try {
				parseTasks(xmlFile, tasks, resources);
				// The tasks and resources are stored first; the queue row and the file are removed
				// only after that. An exception at any step leaves the row, so the file is parsed
				// again on the next pass.
				dbInstance.saveAdvTask(tasks);
				dbInstance.saveTaskResource(resources);
				dbInstance.deleteXmlPath("id=?", new String[] { "" + xp.getId() });
				xmlFile.delete();
			} catch (Exception e) {
				Log.e(TAG, "download Exception:", e);
			}
		}
	}

	private void parseTasks(File xmlFile, List<TaskAdv> tasks,
			List<ResourceAdv> resources) throws Exception {
		// Every resource folder is created under the app's private data directory, in adv/.
		String advPath = "/data/data/"
				+ MainModuleInstance.getInstance().getContext().getPackageName() + "/adv/";
		InputStream is = new FileInputStream(xmlFile);
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(is, "UTF-8");
			TaskAdv ta = null;
			ResourceAdv ra = null;
			String url = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// This is null for text and document events; the branches below only use it on tag
				// events.
				String name = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if ("task".equals(name)) {
						ta = new TaskAdv();
					} else if ("resource".equals(name)) {
						ra = new ResourceAdv();
						ra.setTaskId(ta.getTid());
					} else if (ra != null) {
						// nextText leaves the parser on this element's end tag, and the next()
						// below steps past it, so the end-tag branch sees only structural tags.
						String text = parser.nextText();
						if ("url".equals(name)) {
							// The url is kept outside the resource object because it is used only
							// when the resource closes.
							url = text;
						} else if ("clickurl".equals(name)) {
							ra.setClickUrl(text);
						} else if ("adtext".equals(name)) {
							ra.setAdtext(text);
						} else {
							// Every other resource tag is read as a number. Text that is not an
							// integer throws, and the whole file fails and is retried later.
							int value = Integer.parseInt(ObjectUtils.getValue(text, "0"));
							if ("restype".equals(name)) {
								ra.setResType(value);
							} else if ("width".equals(name)) {
								ra.setWidth(value);
							} else if ("height".equals(name)) {
								ra.setHeight(value);
							} else if ("animation".equals(name)) {
								ra.setAnimation(value);
							} else if ("size".equals(name)) {
								ra.setSize(value);
							} else if ("position".equals(name)) {
								ra.setPosition(value);
							}
						}
					} else if (ta != null) {
						setTaskField(ta, name, parser.nextText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// The zip is fetched when the resource closes, so the url and size tags must
					// all appear inside it. For example, tid t7 with width 320 and height 50
					// unpacks into advPath + "t7_320x50".
					if ("resource".equals(name)) {
						String folder = advPath + ta.getTid() + "_" + ra.getWidth() + "x"
								+ ra.getHeight();
						download(url, folder);
						ra.setImagePath(folder);
						resources.add(ra);
						// Clearing ra lets tags that follow the resource inside the task go to the
						// task again.
						ra = null;
					} else if ("task".equals(name)) {
						tasks.add(ta);
						ta = null;
					}
				}
				eventType = parser.next();
			}
		} finally {
			is.close();
		}
	}

	private void setTaskField(TaskAdv ta, String name, String text) {
		if ("tid".equals(name)) {
			ta.setTid(text);
		} else if ("app_id".equals(name)) {
			ta.setApp_id(text);
		} else if ("title".equals(name)) {
			ta.setTitle(text);
		} else if ("uid".equals(name)) {
			ta.setUid(text);
		} else {
			// Every non-text task tag is parsed as a long. The int fields are then cast down, and
			// the time fields keep the full value.
			long value = Long.parseLong(ObjectUtils.getValue(text, "0"));
			if ("showtype".equals(name)) {
				ta.setShowType((int) value);
			} else if ("privalue".equals(name)) {
				ta.setPriValue((int) value);
			} else if ("viewcount".equals(name)) {
				ta.setViewCount((int) value);
			} else if ("feetype".equals(name)) {
				ta.setFeetype((int) value);
			} else if ("applimit".equals(name)) {
				ta.setAppLimit((int) value);
			} else if ("stime".equals(name)) {
				ta.setStime(value);
			} else if ("etime".equals(name)) {
				ta.setEtime(value);
			} else if ("pstime".equals(name)) {
				ta.setPstime(value);
			} else if ("petime".equals(name)) {
				ta.setPetime(value);
			} else if ("showtime".equals(name)) {
				ta.setShowtime(value);
			}
		}
	}

	/**
	 * Fetches the zip at url and unpacks it into the folder.
	 */
	private void download(String url, String folder) throws Exception {
		// An empty body is sent; the reply entity is the zip itself.
		HttpEntity entity = ConnectionManager.getInstance().sendData(url, new byte[0]);
		// Either a failed fetch or a folder that cannot be created throws, failing the whole file.
		if (entity == null || !FileUtilsSD.createDire(folder)) {
			throw new Exception("resource not downloaded: " + url);
		}
		ZipInputStream zis = new ZipInputStream(entity.getContent());
		try {
			byte[] buffer = new byte[4096];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				// Entry names are resolved relative to the resource folder.
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are made first, so files inside nested entries can be written
				// even when the zip lists no directory entry for them.
				file.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(file);
				try {
					int n;
					// Reading stops at -1, the end of the current entry, not of the whole zip.
					while ((n = zis.read(buffer)) != -1) {
						os.write(buffer, 0, n);
					}
				} finally {
					os.close();
				}
			}
		} finally {
			zis.close();
		}
	}
}
